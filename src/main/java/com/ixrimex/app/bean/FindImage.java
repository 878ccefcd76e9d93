package com.ixrimex.app.bean;

import com.custom.util.jmvc.DateUtil;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The natural order is newest first, so sorting a list puts the latest image at the front.
 */
public class FindImage implements Serializable,Comparable<FindImage> {

	@Expose
	public String createDate;//如yyyy-MM-dd HH:mm:ss

	@Expose
	public  String channlNo;
	@Expose
	public  String termSn;
	@Expose
	public  String filename;

	@Expose
	public String imgPath;//http路径


	@Override
	public int compareTo(FindImage o) {
		long thisTime = 0;
		long oTime = 0;
		// A date that can't be read counts as 0, the oldest, whichever side it is on.
		try {
			thisTime = DateUtil.getDateByFormat(createDate, DateUtil.dateFormatYMDHMS).getTime();
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			oTime = DateUtil.getDateByFormat(o.createDate, DateUtil.dateFormatYMDHMS).getTime();
		}catch (Exception e){
			e.printStackTrace();
		}
		// Reversed on purpose: a later time returns -1.
		if(thisTime > oTime)
			return -1;
		else if(thisTime < oTime)
			return 1;
		else return 0;
	}
}
