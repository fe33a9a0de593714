/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant for use in code.
 */
package hu.brilador.levelsott;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="hu.brilador.ittotttv.permission.C2D_MESSAGE";
    }
}
