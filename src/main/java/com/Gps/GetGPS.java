/*
 * Finds the city in assets/city.png nearest the device's last known position and adds it as a
 * page. The GPS position is tried first, then the network one; with neither, or with no usable
 * line, it shows 定位失败... and returns. Each nine-field tab-separated line gives latitude in field 7
 * and longitude in field 8. The nearest line's fields 2 and 0, plus a 1 flag, become the
 * comma-joined entry that ViewPage.addPager receives before City.finish2 closes the picker.
 */
package com.Gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import util.Msg;

import com.Raldato.ViewPage;

import home.City;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 定位: the city of assets/city.png nearest to the device's last known position is added first as
 * the located city, and the picker closes.
 */
public class GetGPS {

	public static void getGPS(View v) {
		Context c = v.getContext();
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		// Without location permission the SecurityException leaves loc null, which ends in the
		// failure message.
		try {
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
		}
		if (loc == null) {
			Msg.消息提示(c, "定位失败...");
			return;
		}
		String mCity = null;
		double min = Double.MAX_VALUE;
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(c.getAssets().open("city.png")));
			String line;
			while ((line = bufReader.readLine()) != null) {
				String[] arr = line.split("\t");
				if (arr.length != 9) continue;
				double la = Double.parseDouble(arr[7]) - loc.getLatitude();
				double lo = Double.parseDouble(arr[8]) - loc.getLongitude();
				// Squared difference in degrees, with no earth curvature; the strict < below keeps
				// the earlier line on a tie.
				double d = la * la + lo * lo;
				if (d < min) {
					min = d;
					mCity = arr[2] + "," + arr[0] + ",1";
				}
			}
			bufReader.close();
		} catch (Exception e) {
		}
		if (mCity == null) {
			Msg.消息提示(c, "定位失败...");
			return;
		}
		ViewPage.addPager(mCity, -1);
		City.finish2();
	}
}
