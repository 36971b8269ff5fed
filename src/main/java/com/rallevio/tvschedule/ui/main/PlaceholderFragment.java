/*
 * Shows one tab's programs as a ListView whose rows are JSON objects carrying startTime, title,
 * isLive and isHD. setSchedule stores the list and the current-program index in fields. Both
 * onCreateView and setSchedule draw through showSchedule, which builds a fresh ScheduleAdapter
 * over those fields, so data set before the view exists appears once it is made. Tapping a row
 * opens WebAct with that row's title as the ScheduleName extra.
 */
package com.rallevio.tvschedule.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallevio.tvschedule.R;
import com.rallevio.tvschedule.WebAct;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One channel's programs. setSchedule may come before the page's view exists; the list is then
 * shown when the view is made.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * Starts as an empty list, so a view made before any setSchedule call shows no rows rather
     * than failing on null.
     */
    private ArrayList<JSONObject> itemList = new ArrayList<JSONObject>();
    private int currScheduleIdx = -1;
    private ListView lvSchedule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so the cast holds and this same view is
        // returned as the fragment's view.
        lvSchedule = (ListView) inflater.inflate(R.layout.fragment_main, container, false);
        lvSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), WebAct.class);
                // position indexes itemList, the list the current adapter was built over, so the
                // tapped row and the title sent stay matched.
                intent.putExtra("ScheduleName", itemList.get(position).optString("title"));
                startActivity(intent);
            }
        });
        showSchedule();
        return lvSchedule;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setSchedule, while no view exists, only stores its arguments and leaves
        // drawing to the next onCreateView.
        lvSchedule = null;
    }

    /**
     * The row at currScheduleIdx is marked as the current program; -1 marks none.
     */
    public void setSchedule(ArrayList<JSONObject> itemList, int currScheduleIdx) {
        this.itemList = itemList;
        this.currScheduleIdx = currScheduleIdx;
        if (lvSchedule != null) {
            showSchedule();
        }
    }

    private void showSchedule() {
        // A new adapter is built each time because ScheduleAdapter takes itemList when it is
        // constructed, and setSchedule replaces that list rather than changing it.
        lvSchedule.setAdapter(new ScheduleAdapter());
        if (currScheduleIdx >= 0) {
            // Scrolls so the current program's row is in view; with -1 the list stays at its top.
            lvSchedule.setSelection(currScheduleIdx);
        }
    }

    private class ScheduleAdapter extends ArrayAdapter<JSONObject> {

        ScheduleAdapter() {
            // requireContext throws if the fragment is not attached, which holds here because
            // showSchedule only runs while a view exists.
            super(requireContext(), R.layout.list_item_schedule, itemList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // The ListView hands back old rows as convertView, so every field below is set on
                // each call, visibilities included, to clear what a previous program left.
                view = getLayoutInflater().inflate(R.layout.list_item_schedule, parent, false);
            }
            JSONObject schedule = itemList.get(position);
            ((TextView) view.findViewById(R.id.tv_time)).setText(schedule.optString("startTime"));
            ((TextView) view.findViewById(R.id.tv_title)).setText(schedule.optString("title"));
            view.findViewById(R.id.tv_live).setVisibility(schedule.optBoolean("isLive") ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.tv_hd).setVisibility(schedule.optBoolean("isHD") ? View.VISIBLE : View.GONE);
            // At most one row is activated, the one at currScheduleIdx; MainActivityTest finds the
            // current program by this flag.
            view.setActivated(position == currScheduleIdx);
            return view;
        }
    }
}
