/*
 * Holds one channel set: a display name, a channel-group code and, for each of six broadcaster
 * slots, three strings. NaverTvScheduleHelper.setChannel copies all of them into its static
 * fields, and loadTvSchedule pairs them by slot, using the plain field as the map key and the Url
 * field as the page to fetch.
 */
package com.rallevio.tvschedule.bean;

public class ChannelVo {

	/**
	 * 채널 multiChannel
	 */
	public String channel;
	
	/**
	 * 채널 그룹
	 */
	public String channelGroup;
	
	/**
	 * 채널 이름
	 */
	public String name;
	
	public String kbs1;
	public String kbs2;
	public String mbc;
	public String sbs;
	public String ebs1;
	public String ebs2;
	
	public String _kbs1;
	public String _kbs2;
	public String _mbc;
	public String _sbs;
	public String _ebs1;
	public String _ebs2;
	
	public String kbs1Url;
	public String kbs2Url;
	public String mbcUrl;
	public String sbsUrl;
	public String ebs1Url;
	public String ebs2Url;
	
	/**
	 * Sets only name and channel, both to the same value, and leaves every other field null.
	 */
	public ChannelVo(String name) {
		this.name = name;
		this.channel = name;
	}
	
	/**
	 * Takes its arguments in the same slot order as the fields: the plain names, then the
	 * underscore names, then the Urls.
	 */
	public ChannelVo(String channel, String channelGroup, String name,
							String kbs1, String kbs2, String mbc, String sbs, String ebs1, String ebs2, 
							String _kbs1, String _kbs2, String _mbc, String _sbs, String _ebs1, String _ebs2, 
							String kbs1Url, String kbs2Url, String mbcUrl, String sbsUrl, String ebs1Url, String ebs2Url) {
		this.channel = channel;
		this.channelGroup = channelGroup;
		this.name = name;
		this.kbs1 = kbs1;
		this.kbs2 = kbs2;
		this.mbc = mbc;
		this.sbs = sbs;
		this.ebs1 = ebs1;
		this.ebs2 = ebs2;
		this._kbs1 = _kbs1;
		this._kbs2 = _kbs2;
		this._mbc = _mbc;
		this._sbs = _sbs;
		this._ebs1 = _ebs1;
		this._ebs2 = _ebs2;
		this.kbs1Url = kbs1Url;
		this.kbs2Url = kbs2Url;
		this.mbcUrl = mbcUrl;
		this.sbsUrl = sbsUrl;
		this.ebs1Url = ebs1Url;
		this.ebs2Url = ebs2Url;
	}
	
}
