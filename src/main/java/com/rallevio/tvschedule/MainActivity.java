/*
 * Shows a six-tab TV schedule for one selected date and a chosen channel set, lets the user step
 * the date by a day or pick it in a dialog, and reopens a channel list to switch sets. The channel
 * choice is saved through ConfHelper and handed to NaverTvScheduleHelper, and runSchedule then
 * loads every tab's schedule on a worker thread into schDateMap, keyed by tab title and then by
 * MMdd date. Each date change and each finished load posts a Message to handler. On the main
 * thread, handler rebuilds each tab's list from the cached map and hides the progress layout.
 * Changing the date re-filters the cached map and does not reload it; a message carrying an ERROR
 * string shows a connection toast instead.
 */
package com.rallevio.tvschedule;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallevio.tvschedule.bean.ChannelVo;
import com.rallevio.tvschedule.helper.ADHelper;
import com.rallevio.tvschedule.helper.ChannelHelper;
import com.rallevio.tvschedule.helper.ConfHelper;
import com.rallevio.tvschedule.helper.NaverTvScheduleHelper;
import com.rallevio.tvschedule.ui.main.PlaceholderFragment;
import com.rallevio.tvschedule.ui.main.SectionsPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseAct implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    SectionsPagerAdapter sectionsPagerAdapter;
    TextView tvPre, tvDate, tvNext;
    Calendar schCal;
    LinearLayout llChannel, llProgressLayout;
    ListView lvChannel;
    /**
     * The outer key is one of the six NaverTvScheduleHelper title values and the inner key is an
     * MMdd date string such as "0105". runSchedule replaces the whole map, and choosing a channel
     * clears it before loading.
     */
    HashMap<String, HashMap<String, JSONArray>> schDateMap = new HashMap<String, HashMap<String, JSONArray>>();
    /**
     * channel is the saved channel name used to look up its ChannelVo. schType receives the chosen
     * ChannelVo's kbs1 value and is saved alongside it.
     */
    String channel, schType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_main);

       sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
       ViewPager viewPager = findViewById(R.id.view_pager);
       // Setting the off-screen limit to the page count keeps every tab page attached after it is
       // created, instead of letting the pager drop the pages that are off screen.
       viewPager.setOffscreenPageLimit(sectionsPagerAdapter.getCount());
       viewPager.setAdapter(sectionsPagerAdapter);
       TabLayout tabs = findViewById(R.id.tabs);
       tabs.setupWithViewPager(viewPager);

       llProgressLayout = findViewById(R.id.ll_progress_layout);
       schCal = Calendar.getInstance();
       // The start is pushed back two hours, so just after midnight the previous day is still
       // shown. For example, at 01:30 on the 5th, schCal reads 23:30 on the 4th.
       schCal.add(Calendar.HOUR, -2);
       // "E" appends the short weekday name in the default locale, after the year, month and day.
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd E");
       String nowDate = sdf.format(schCal.getTime());
       
       tvPre = findViewById(R.id.tv_pre);
       tvDate = findViewById(R.id.tv_date);
       tvNext = findViewById(R.id.tv_next);
       tvPre.setOnClickListener(this);
       tvDate.setOnClickListener(this);
       tvNext.setOnClickListener(this);
       tvDate.setText(nowDate);
       
       llChannel = findViewById(R.id.ll_channel);
       lvChannel = findViewById(R.id.lv_channel);
       ArrayList<ChannelVo> channelList = ChannelHelper.getChannelList();
       // R.id.tv_name is only passed to the superclass. getView inflates list_item_channel itself
       // and fills both text views.
       lvChannel.setAdapter( new ChannelAdapter(this, R.id.tv_name, channelList) );
       lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
               ChannelAdapter adapter = (ChannelAdapter)lvChannel.getAdapter();
               ChannelVo channelVo = adapter.items.get(position);
               // A selection hides the list and saves the channel and schedule type. It then
               // points NaverTvScheduleHelper at the chosen ChannelVo, renames the tabs and drops
               // the cached schedules before reloading. Until the new load posts its message, a
               // date change finds no data and shows empty tabs.
               llChannel.setVisibility(View.GONE);

               channel =  channelVo.name;
               ConfHelper.saveChannel(MainActivity.this, channel);
               schType =  channelVo.kbs1;
               ConfHelper.saveScheduleType(MainActivity.this, schType);
               NaverTvScheduleHelper.setChannel(channelVo);
               setTabTitle();
               schDateMap.clear();
               runSchedule();
           }
       }); // end of Adapter OnItemClick Listener
      
       // A saved channel skips the list and starts loading immediately. With none saved, the list
       // stays visible and nothing loads until an item is picked.
       channel = ConfHelper.getChannel(this);
       schType = ConfHelper.getScheduleType(this);
       if ( channel != null && !"".equals(channel) ) {
           llChannel.setVisibility(View.GONE);
           ChannelVo channelVo = ChannelHelper.getChannel(channel);
           // Tab titles are only set when the saved name still matches a ChannelVo, but
           // runSchedule runs either way.
           if ( channelVo != null ) {
               NaverTvScheduleHelper.setChannel(channelVo);
               setTabTitle();
           }
           runSchedule();
       } else {
           llChannel.setVisibility(View.VISIBLE);
       }       
       ADHelper.settingAdEx(this);
       ADHelper.initRectangleAd(this);
    }  // end of onCreate()

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, and the dialog's body is the view returned by
        // ADHelper.getRectangleAd.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("종료하시겠습니까?");
        alertDialogBuilder.setView(ADHelper.getRectangleAd(this));
        alertDialogBuilder.setPositiveButton("예",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit ends the whole process rather than only finishing this activity.
                System.exit(0);
            }
        });
        alertDialogBuilder.setNegativeButton("아니요",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.menu_main, menu);
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Handle item selection
       switch (item.getItemId()) {
           case R.id.menu_channel:
               // This only reopens the channel list. Picking an item in it hides the list again
               // and reloads.
               llChannel.setVisibility(View.VISIBLE);
               return true;
           default:
               return super.onOptionsItemSelected(item);
       }
    }

    
    @Override
    public void onClick(View v) {
       Message msg;
       // The previous and next buttons move schCal by one day and post an empty message. With no
       // ERROR key in it, handler redraws the tabs for the new date from the cached map. A date
       // the last load did not cover gives empty lists.
       if (v.equals(tvPre)) {
           schCal.add(Calendar.DAY_OF_YEAR, -1);
           msg = handler.obtainMessage();
           msg.setData(new Bundle());
           handler.sendMessage(msg);
       } else if (v.equals(tvNext)) {
           schCal.add(Calendar.DAY_OF_YEAR, 1);
           msg = handler.obtainMessage();
           msg.setData(new Bundle());
           handler.sendMessage(msg);
       } else if (v.equals(tvDate)) {
           // DatePickerDialog takes a zero-based month like Calendar.MONTH, so the values pass
           // straight through. This activity also receives the chosen date through onDateSet.
           new DatePickerDialog(this, this, schCal.get(Calendar.YEAR), schCal.get(Calendar.MONTH), schCal.get(Calendar.DAY_OF_MONTH)).show();
       }
    }
    
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
       // Only the date fields change, so the time of day left over from the two-hour shift stays
       // the same.
       schCal.set(Calendar.YEAR, year);
       schCal.set(Calendar.MONTH, monthOfYear);
       schCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

       Bundle data = new Bundle();
       Message msg = handler.obtainMessage();
       msg.setData(data);
       handler.sendMessage(msg);
    }

    
    // 핸들러
    Handler handler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           Bundle data = msg.getData();
         // Only runSchedule puts an ERROR string in the bundle, and only when loading throws.
         String error = data.getString("ERROR");
         if(error != null) {
             Toast.makeText(getApplicationContext(), "인터넷에 연결을 할 수 없습니다.", Toast.LENGTH_LONG).show();
         } else {
             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd E");
             String nowDate = sdf.format(schCal.getTime());
             tvDate.setText(nowDate);
             
             String tabTitle = null;
             // The six tabs are handled in a fixed order that matches the indices used in
             // setTabTitle. Each tab's filtered list and its current-program index end up in the
             // PlaceholderFragment at that position.
             for (int tabIdx=0; tabIdx < 6; tabIdx++) {
                 ArrayList<JSONObject> itemList = new ArrayList<JSONObject>();
                 if (tabIdx == 0) { 
                     tabTitle = NaverTvScheduleHelper.KBS1;
                 } else if (tabIdx == 1) { 
                     tabTitle = NaverTvScheduleHelper.KBS2;
                 } else if (tabIdx == 2) { 
                     tabTitle = NaverTvScheduleHelper.MBC;
                 } else if (tabIdx == 3) { 
                     tabTitle = NaverTvScheduleHelper.SBS;
                 } else if (tabIdx == 4) { 
                     tabTitle = NaverTvScheduleHelper.EBS1;
                 } else if (tabIdx == 5) { 
                     tabTitle = NaverTvScheduleHelper.EBS2; 
               } 
               // currScheduleIdx is set once, at the first schedule whose start string sorts after
               // the current "MMdd HH:mm" string, to the index of the item added just before it.
               // For example, if two items are already listed when that schedule is reached, the
               // index is 1. If the first item qualifies, or none does, it stays -1.
               int currScheduleIdx = -1;
               boolean currFound = false;
               // Each day's array is looked up by its MMdd key. A tab or day missing from the map
               // is skipped with continue.
               for (int schIdx=0; schIdx < 2; schIdx++) {  // 오늘 + 내일
                   HashMap<String, JSONArray> map = schDateMap.get(tabTitle);
                   if (map == null) continue;
                   SimpleDateFormat mdSdf = new SimpleDateFormat("MMdd");
                   // A clone is used so that adding the day offset does not move schCal itself.
                   Calendar currCal = (Calendar) schCal.clone();
                   currCal.add(Calendar.DAY_OF_YEAR, schIdx);
                     JSONArray schedules = map.get(mdSdf.format(currCal.getTime()));
                   if (schedules == null) continue;
                   boolean needBreak = false;
                   try {
                      for (int i = 0; i < schedules.length(); i++) {
                           JSONObject schedule = (JSONObject) schedules.get(i);
                           try {
                               String startDate = schedule.getString("startDate");
                               String startTime = schedule.getString("startTime");
                               String start = startDate + " " + startTime;
                               
                               Calendar nowCal = Calendar.getInstance();
                               SimpleDateFormat nowSdf = new SimpleDateFormat("MMdd HH:mm");
                               String now = nowSdf.format(nowCal.getTime());
                               if ( !currFound && start.compareTo(now) > 0 ) {
                                   currScheduleIdx = itemList.size() - 1;
                                   currFound = true;
                               }

                               // On the second day, items whose startDate equals the selected date
                               // are skipped. The first other item whose time is not 23: or 12:
                               // and sorts after "06" ends both loops through needBreak. For
                               // example, "05:40" sorts before "06" and is kept, while "06:10"
                               // sorts after "06" and stops the list.
                               if ( schIdx == 1 ) { // 다음날 편성은 새벽 프로그램까지만 포함
                                   SimpleDateFormat ymdSdf = new SimpleDateFormat("yyyyMMdd");
                                   String selectedDate = ymdSdf.format(schCal.getTime());
                                   if (selectedDate.equals(startDate)) {
                                       continue;
                                   } else if (!startTime.startsWith("23:") && !startTime.startsWith("12:") && "06".compareTo(startTime)<0) {
                                       needBreak = true; 
                                       break;
                                   }
                               }
                           } catch (Exception e) {
                           }
                           itemList.add(schedule);
                      }
                   } catch (JSONException e) {
                      // A failure while reading the array itself discards everything gathered for
                      // this tab, including the first day's items.
                      itemList.clear();
                   }
                   if (needBreak) break;
                }
                ((PlaceholderFragment) sectionsPagerAdapter.getItem(tabIdx)).setSchedule(itemList, currScheduleIdx);
             }
         }
         // This runs for success and error alike, so the progress layout shown by runSchedule is
         // always hidden.
         llProgressLayout.setVisibility(View.GONE);
       }
    };
        
    /**
     * The six NaverTvScheduleHelper title values shown here are also the schDateMap keys that
     * handler looks up. Both callers run this right after NaverTvScheduleHelper.setChannel.
     */
    public void setTabTitle() {
       sectionsPagerAdapter.setPageTitle(0, NaverTvScheduleHelper.KBS1);
       sectionsPagerAdapter.setPageTitle(1, NaverTvScheduleHelper.KBS2);
       sectionsPagerAdapter.setPageTitle(2, NaverTvScheduleHelper.MBC);
       sectionsPagerAdapter.setPageTitle(3, NaverTvScheduleHelper.SBS);
       sectionsPagerAdapter.setPageTitle(4, NaverTvScheduleHelper.EBS1);
       sectionsPagerAdapter.setPageTitle(5, NaverTvScheduleHelper.EBS2);       
    }
    
    /**
     * The progress layout stays visible until handler processes the message posted at the end of
     * the worker thread.
     */
    public void runSchedule() {
       llProgressLayout.setVisibility(View.VISIBLE);
       Thread thread = new Thread() {
           public void run() {
               Bundle data = new Bundle();
               try {
                   // The channel is looked up by the current name when the thread runs, so the
                   // latest selection is used.
                   ChannelVo channelVo = ChannelHelper.getChannel(MainActivity.this.channel);
                   // Any exception, whether from the lookup or from loading, becomes an ERROR
                   // string, and the old map is kept. A message is posted in both cases, so
                   // handler always gets to hide the progress layout.
                   schDateMap = NaverTvScheduleHelper.loadTvSchedule(channelVo);
               } catch (Exception e) {
                   data.putString("ERROR", e.toString());
               }
               Message msg = handler.obtainMessage();
               msg.setData(data);
               handler.sendMessage(msg);
           }
       }; // end of Thread
       thread.start();
    }

    private class ChannelAdapter extends ArrayAdapter<ChannelVo> {
       /**
        * A separate reference to the list is kept so the item click listener can read
        * adapter.items by position.
        */
       private ArrayList<ChannelVo> items;

       public ChannelAdapter(Context context, int textViewResourceId, ArrayList<ChannelVo> items) {
           super(context, textViewResourceId, items);
           this.items = items;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           View view = convertView;
           // A recycled row is reused as given, and a new row is inflated only when there is none
           // to reuse.
           if (view == null) {
               LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               view = vi.inflate(R.layout.list_item_channel, null);
           }
           ChannelVo channelVo = items.get(position);
           TextView name = view.findViewById(R.id.tv_name);
           TextView subname = view.findViewById(R.id.tv_subname);
           name.setText(channelVo.name);
           // All six underscored names are joined with commas only when every one of them is
           // non-null. Otherwise the subtitle is set to empty, which also clears text left over in
           // a recycled row.
           if ( (channelVo._kbs1 != null && channelVo._kbs2 != null && channelVo._mbc != null && channelVo._sbs != null && channelVo._ebs1 != null && channelVo._ebs2 != null) ) {
               subname.setText(channelVo._kbs1 + "," + channelVo._kbs2 + "," + channelVo._mbc + "," + channelVo._sbs + "," + channelVo._ebs1 + "," + channelVo._ebs2);
          } else {
              subname.setText("");
          }
           return view;
       }
    }

}
