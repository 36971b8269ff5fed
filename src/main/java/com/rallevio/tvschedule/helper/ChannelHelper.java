package com.rallevio.tvschedule.helper;

import com.rallevio.tvschedule.bean.ChannelVo;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The channel sets that the picker offers. Each schedule URL is that channel's schedule page on
 * the search site that WebAct also opens.
 */
public class ChannelHelper {

	static String searchUrl = "http://search.naver.com/search.naver?where=nexearch&query=";

	public static ArrayList<ChannelVo> getChannelList() {
		ArrayList<ChannelVo> list = new ArrayList<ChannelVo>();
		list.add(newChannel("지상파", "1",
				"KBS1", "KBS2", "MBC", "SBS", "EBS1", "EBS2",
				"KBS 1TV", "KBS 2TV", "MBC", "SBS", "EBS 1TV", "EBS 2TV"));
		list.add(newChannel("종합편성", "2",
				"JTBC", "MBN", "채널A", "TV조선", "연합뉴스TV", "YTN",
				"JTBC", "MBN", "채널A", "TV CHOSUN", "연합뉴스TV", "YTN"));
		return list;
	}

	/**
	 * Returns null when no set has that name.
	 */
	public static ChannelVo getChannel(String name) {
		for (ChannelVo channelVo : getChannelList()) {
			if (channelVo.name.equals(name)) {
				return channelVo;
			}
		}
		return null;
	}

	private static ChannelVo newChannel(String name, String channelGroup,
							String kbs1, String kbs2, String mbc, String sbs, String ebs1, String ebs2,
							String _kbs1, String _kbs2, String _mbc, String _sbs, String _ebs1, String _ebs2) {
		return new ChannelVo(name, channelGroup, name,
				kbs1, kbs2, mbc, sbs, ebs1, ebs2,
				_kbs1, _kbs2, _mbc, _sbs, _ebs1, _ebs2,
				getUrl(kbs1), getUrl(kbs2), getUrl(mbc), getUrl(sbs), getUrl(ebs1), getUrl(ebs2));
	}

	/**
	 * Returns null if encoding fails.
	 */
	private static String getUrl(String channel) {
		String url = null;
		try {
			url = searchUrl + URLEncoder.encode(channel + " 편성표", "UTF-8");
		} catch (Exception e) { }
		return url;
	}
}
