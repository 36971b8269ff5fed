/*
 * Scrapes broadcast schedules from Naver TV guide pages. setChannel copies a ChannelVo into static
 * fields, and getUrl then resolves a channel key to its page URL. loadTvSchedule fetches each of
 * the six pages in turn through getTvSchedule(url), which parses each page into per-date lists of
 * program entries. getPeriod, getSeq and getQuery build date and search strings over an eight-day
 * window that starts yesterday.
 */
package com.rallevio.tvschedule.helper;

import android.util.Log;

import com.rallevio.tvschedule.bean.ChannelVo;

import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NaverTvScheduleHelper {
	
	public static String ChannelGroup = "1";
	public static String YYYYMMDD = "$$YYYYMMDD$$";  
	public static String PERIOD = "$$PERIOD$$";
	public static String QUERY = "$$QUERY$$";
	public static String SEQ = "$$SEQ$$";
	
	/**
	 * Defaults used until setChannel replaces them; since all of them are shared statics, the
	 * values reflect the last ChannelVo applied.
	 */
	public static String KBS1 = "KBS1";
	public static String KBS2 = "KBS2";
	public static String MBC = "MBC";
	public static String SBS = "SBS";
	public static String EBS1= "EBS1";
	public static String EBS2= "EBS2";
	
	public static String _KBS1 = "KBS1";
	public static String _KBS2 = "KBS2";
	public static String _MBC = "MBC";
	public static String _SBS = "SBS";
	public static String _EBS1= "EBS1";
	public static String _EBS2= "EBS2";
	
	public static String KBS1_URL;
	public static String KBS2_URL;
	public static String MBC_URL;
	public static String SBS_URL;
	public static String EBS1_URL;
	public static String EBS2_URL;
	
	/**
	 * The $...$ markers are meant to be substituted before the URL is used.
	 */
	static String naverTvUrl = "http://tvguide.naver.com/program/multiChannel.nhn?broadcastType=100&channelGroup=$ChannelGroup$&date=$YYYYMMDD$&hour=00";
	
	public static void setChannel (ChannelVo cvo) {
		
		ChannelGroup = cvo.channelGroup;
		
		KBS1 = cvo.kbs1;
		KBS2 = cvo.kbs2;
		MBC = cvo.mbc;
		SBS = cvo.sbs;
		EBS1 = cvo.ebs1;
		EBS2 = cvo.ebs2;
		
		_KBS1 = cvo._kbs1;
		_KBS2 = cvo._kbs2;
		_MBC = cvo._mbc;
		_SBS = cvo._sbs;
		_EBS1 = cvo._ebs1;
		_EBS2 = cvo._ebs2;
		
		KBS1_URL = cvo.kbs1Url;
		KBS2_URL = cvo.kbs2Url;
		MBC_URL = cvo.mbcUrl;
		SBS_URL = cvo.sbsUrl;
		EBS1_URL = cvo.ebs1Url;
		EBS2_URL = cvo.ebs2Url;
	}
	
	/**
	 * Compares the key against the six names in a fixed order, and the first match wins. It
	 * returns null for a null key or for a key that matches none of them.
	 */
	public static String getUrl(String channel) {
		
		String url = null;
		
		if (channel == null) {
			return url;
		}
		
		if (channel.equals(KBS1)) {
			url = KBS1_URL;
		} else if (channel.equals(KBS2)) {
			url = KBS2_URL;
		} else if (channel.equals(MBC)) {
			url = MBC_URL;
		} else if (channel.equals(SBS)) {
			url = SBS_URL;
		} else if (channel.equals(EBS1)) {
			url = EBS1_URL;
		} else if (channel.equals(EBS2)) {
			url = EBS2_URL;
		}
		
		return url; 
	}
	
	/**
	 * Produces eight yyyyMMdd dates, from yesterday through six days after today, joined by %2C,
	 * which is a URL-encoded comma.
	 */
	public static String getPeriod() {
		
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		
		String date = null;
		
		for (int ii = 0; ii < 8; ii++) {
			if (date == null) {
				date = df.format(c.getTime());
			} else {
				date = date+"%2C"+df.format(c.getTime());
			}
			
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		return date;
	}

	/**
	 * Returns the 1-based position of the date in the same eight-day window: yesterday gives 1 and
	 * today gives 2. A date outside the window falls back to 2.
	 */
	public static String getSeq(String yyyymmdd) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);

		int seq = 2;

		for (int ii = 0; ii < 8; ii++) {
			String date = df.format(c.getTime());

			if (date.equals(yyyymmdd)) {
				seq = (ii+1);
			}

			c.add(Calendar.DAY_OF_YEAR, 1);
		}

		return String.valueOf(seq);
	}

	/**
	 * Expects at least eight characters in yyyyMMdd form. Parsing month and day as ints drops
	 * leading zeros, so "03" becomes 3. The result is null if encoding throws.
	 */
	public static String getQuery(String yyyymmdd, String channel) {
		String yyyy = yyyymmdd.substring(0, 4);
		String mm = yyyymmdd.substring(4, 6);
		String dd = yyyymmdd.substring(6, 8);

		String query = null;
		try {
			query = URLEncoder.encode(Integer.parseInt(mm) + "월" + Integer.parseInt(dd) + "일 " + channel + " 편성표", "UTF-8");
		} catch (Exception e) { }

		return query;
	}
	
	/**
	 * Whether or not ymd appears in the period, the map is returned empty.
	 */
	public static HashMap<String,JSONArray> getTvSchedule(String ymd, ChannelVo cvo) throws Exception {
		
		HashMap<String,JSONArray> returnMap = new HashMap<String,JSONArray>();
		
		String period = getPeriod();
		
		int idx = period.indexOf(ymd);
		
		if (idx < 0) {
			
		} 
		
		return returnMap;
	}

	public static HashMap<String,HashMap<String,JSONArray>> loadTvSchedule(ChannelVo cvo) throws Exception {

		HashMap<String,HashMap<String,JSONArray>> map = new HashMap<>();
		
		try {

			// Both arrays follow the same slot order, so index i pairs a channel key with its URL.
			// Duplicate keys overwrite earlier results.
			String channels[] = {cvo.kbs1, cvo.kbs2, cvo.mbc, cvo.sbs, cvo.ebs1, cvo.ebs2};
			String urls[] = {cvo.kbs1Url, cvo.kbs2Url, cvo.mbcUrl, cvo.sbsUrl, cvo.ebs1Url, cvo.ebs2Url};

			for (int i = 0; i < channels.length; i++) {
				HashMap<String,JSONArray> newMap = getTvSchedule(urls[i]);
				map.put(channels[i], newMap);
				// Waits 200 ms between page requests; any failed page aborts the whole load.
				Thread.sleep(200);
			}

		} catch (Exception e) {
			throw e;
		}

		return map;
	}

	/**
	 * Maps each date shown on the page to a JSONArray of its programs, in page order.
	 */
	public static HashMap<String,JSONArray> getTvSchedule(String url) throws Exception {
		HashMap<String, JSONArray> returnMap = new HashMap<>();

		DecimalFormat df = new DecimalFormat("00");

		try {
			// Times out after 10 seconds. If either list element is missing, selectFirst returns
			// null and the next line throws.
			Document doc = Jsoup.parse(new URL(url), 10000);

			Element scheduleElement = doc.selectFirst("ul._date_list");
			Elements dateElements = scheduleElement.select("li");

			scheduleElement = doc.selectFirst("ul.program_list");
			Elements hourElements = scheduleElement.select("li.item");

			ArrayList<String> dateList = new ArrayList<>();

			for (int ii = 0; ii < dateElements.size(); ii++) {
				Element dateElement = dateElements.get(ii);

				// Keeps only the digits of the date label, and that string becomes the map key.
				String date = dateElement.text().replaceAll("[^0-9]", "");
				Log.i("TV", date);
				returnMap.put(date, new JSONArray());
				dateList.add(date);
			}

			for (int ii = 0; ii < hourElements.size(); ii++) {
				Element hourElement = hourElements.get(ii);

				// Hour labels are reduced to digits and zero-padded; for example, "7" becomes
				// "07".
				String hour = df.format(Integer.parseInt(hourElement.selectFirst("div.time_box").text().replaceAll("[^0-9]", "")));

				Elements minElements = hourElement.select("div.ind_program");

				for (int jj = 0; jj < minElements.size(); jj++) {
					Element minElement = minElements.get(jj);

					// Column jj is assumed to be the jj-th date, so a row with more columns than
					// dates throws.
					JSONArray dateArr = returnMap.get(dateList.get(jj));

					Elements programElements = minElement.select("div.inner");
					for (int kk = 0; kk < programElements.size(); kk++) {
						Element programElement = programElements.get(kk);

						// Skips entries that have no minute label or an empty one.
						if (programElement.selectFirst("div.time_min") != null &&
								!"".equals(programElement.selectFirst("div.time_min").text())) {

							String min = df.format(Integer.parseInt(programElement.selectFirst("div.time_min").text().replaceAll("[^0-9]", "")));

							String startDate = dateList.get(jj);
							// With hour "07" and minute "5", padded to "05", the start time is
							// "07:05".
							String startTime = hour+":"+min;
							String title = programElement.selectFirst(".pr_title").text();
							boolean isLive = programElement.selectFirst("span.s_label.live") != null;
							boolean isHD = programElement.selectFirst("span.s_label.hd") != null;

							JSONObject jO = new JSONObject();
							jO.put("startDate", startDate);
							jO.put("startTime", startTime);
							jO.put("title", title);
							jO.put("isLive", isLive);
							jO.put("isHD", isHD);
							jO.put("rebroadcast", false);
							dateArr.put(dateArr.length(), jO);
						}
					}
				}
			}

		} catch (Exception e) {
			// Logs the stack trace and rethrows, so callers still see the failure.
			Log.i("Exception", Log.getStackTraceString(e));
			throw e;
		}

		return returnMap;
	}
}
