/*
 * Shows one channel's programme list. The activity stores the programmes as JSON text in the
 * fragment's arguments; onCreateView binds an adapter to the items list, parses the text and fills
 * that list through loaddata.
 */
package hu.brilador.levelsott;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hu.priverix.levelsott.TvGuideListAdapter;
import hu.priverix.levelsott.TvGuideListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvGuideFragment extends Fragment {
    private View rootView;
    private ListView list;
    private TvGuideListAdapter adapter;
    /**
     * This same list object is given to the adapter in onCreateView and filled afterwards by
     * loaddata.
     */
    private ArrayList<TvGuideListItem> items = new ArrayList<TvGuideListItem>();

    public TvGuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tvgiude, container, false);

        list = (ListView)rootView.findViewById(R.id.tvguidecontlist);
        adapter = new TvGuideListAdapter(getActivity(), R.layout.tvguidelistitem, items);
        list.setAdapter(adapter);

        // The arguments are parsed on every view creation, so a recreated view rebuilds its rows;
        // text that cannot be parsed leaves the list empty.
        Bundle args = getArguments();
        String programsString = args.getString("programs");
        try {
            JSONArray programs = new JSONArray(programsString);
            loaddata(programs);
        } catch (JSONException e) {
        }

        return rootView;
    }




    public void loaddata(JSONArray data) {
        // Clearing first keeps repeated calls from duplicating rows. An entry lacking title,
        // starttime or endtime is skipped.
        items.clear();
        for(int i=0;i<data.length();i++) {

            try {
                JSONObject tempdata = data.getJSONObject(i);

                items.add(new TvGuideListItem(tempdata.getString("title"), tempdata.getString("starttime"), tempdata.getString("endtime")));

            } catch (JSONException e) {
            }

        }
    }

}
