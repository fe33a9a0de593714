package hu.priverix.levelsott;

/**
 * Plain holder for one programme of the TV guide.
 */
public class TvGuideListItem {
    /**
     * Times are kept as text; nothing here parses or checks them.
     */
    public String title;
    public String starttime;
    public String endtime;

    public TvGuideListItem(String title, String starttime, String endtime) {
        this.title = title;
        this.starttime = starttime;
        this.endtime = endtime;
    }
}
