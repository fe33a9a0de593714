/*
 * Stand-in for mediarouter-v7's MediaRouter (not served): only the route description that cast
 * consumers receive when a cast device appears.
 */
package android.support.v7.media;

public final class MediaRouter {

    private MediaRouter() {
    }

    public static class RouteInfo {
        private final String name;

        /**
         * Unlike the library's RouteInfo, which only the router creates, this one is built from a
         * name.
         */
        public RouteInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "RouteInfo{ name=" + name + " }";
        }
    }
}
