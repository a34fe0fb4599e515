/*
 * Reads a weather response stream, unzipping it when it starts with the gzip header as
 * ParseCityInfo.parse does. It then extracts today's high and low, the city id and the current
 * condition code. parseJsonData pushes these into ShowInfo and into stored preferences through
 * Util, adding an estimated current temperature from getCurrTemp. It returns true only when all of
 * that completed, and parse returns false when reading fails.
 */
package com.mellario.publicweather;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ParseWeatherInfo {
	public static boolean parseJsonData(Context context, String jsonData) {
		boolean result = false;
		try {
			JSONObject root = new JSONObject(jsonData);
			int count = root.getJSONObject("query").getInt("count");
			// A missing key under query.results throws and yields false; any nonzero count, even a
			// negative one, proceeds.
			if (count != 0) {
				JSONObject results = root.getJSONObject("query")
						.getJSONObject("results");
				JSONObject dayInfo = results.getJSONObject("dayInfo");
				String highTemp = dayInfo.getString("tempH");
				String lowTemp = dayInfo.getString("tempL");
				JSONObject location = results.getJSONObject("location");
				String cityId = location.getString("woeid");

				JSONObject nowInfo = results.getJSONObject("nowInfo");
				String weatherCode = nowInfo.getString("cond");

				ShowInfo.setHighTemp(highTemp);
				ShowInfo.setLowTemp(lowTemp);
				// setHighTemp and setLowTemp run before getCurrTemp is evaluated. A non-numeric
				// temperature such as "23.5" therefore throws after those two are already set, and
				// the method returns false.
				ShowInfo.setCurrTemp(getCurrTemp(highTemp, lowTemp));
				ShowInfo.setCityId(cityId);
				ShowInfo.setWeatherCode(weatherCode);

				// 保存到preference中
				Util.setPreferenceCityId(context, cityId);
				Util.setPreferenceHighTemp(context, highTemp);
				Util.setPreferenceLowTemp(context, lowTemp);
				Util.setPreferenceWeatherCode(context, weatherCode);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static boolean parse(Context context, InputStream in) {
		String jsonData = null;
		BufferedInputStream bis = null;
		InputStream retSteam = null;
		try {
			bis = new BufferedInputStream(in);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int data;

			byte[] header = new byte[2];
			int read;

			bis.mark(2);// 将该当前位置做一个标记

			read = bis.read(header);

			bis.reset();// 从新从标记位置读取

			int head = (header[1] << 8) & 0xFF00 | header[0] & 0xFF;
			if (read != -1 && head == GZIPInputStream.GZIP_MAGIC) {
				retSteam = new GZIPInputStream(bis);

			} else {
				retSteam = bis;

			}

			while ((data = retSteam.read()) != -1) {
				baos.write(data);
			}
			jsonData = baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (retSteam != null) {
					retSteam.close();
				}

				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonData != null ? parseJsonData(context, jsonData)
				: false;
	}

	/**
	 * Estimates the temperature at the current hour from a daily curve: the low at 2 to 3 o'clock,
	 * rising to the high by 12, the high at 13 to 14, then falling back to the low by 1 o'clock.
	 * Integer division truncates; for example high 30 and low 20 at 8 o'clock gives 20 + 10*5/9 =
	 * 25. Null or empty input returns an empty string.
	 */
	public static String getCurrTemp(String mHighTemp, String mLowTemp) {
		int high_temp = 0;
		int low_temp = 0;
		int current_temper = 0;
		String curr_temper = "";
		if (!TextUtils.isEmpty(mHighTemp) && !TextUtils.isEmpty(mLowTemp)) {
			high_temp = Integer.valueOf(mHighTemp);
			low_temp = Integer.valueOf(mLowTemp);

		} else {
			return curr_temper;
		}
		// 获取当前时间,小时精度
		Calendar calendar = Calendar.getInstance();
		int now_h = calendar.get(Calendar.HOUR_OF_DAY);
		switch (now_h) {
		case 0:
		case 1:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			// Hours 0 and 1 become 24 and 25 so the evening slope continues past midnight; at 25
			// the drop is the whole range, for example 30 - 10*11/11 = 20, the low.
			if (now_h >= 0 && now_h <= 1)
				now_h += 24;
			int sub_temper = (high_temp - low_temp) * (now_h - 14) / 11;
			// 计算温度
			current_temper = high_temp - sub_temper;
			break;
		case 2:
		case 3:
			current_temper = low_temp;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			int add_temper = (high_temp - low_temp) * (now_h - 3) / 9;
			// 计算温度
			current_temper = low_temp + add_temper;
			break;
		case 13:
		case 14:
			current_temper = high_temp;
			break;
		}
		curr_temper = Integer.toString(current_temper);
		return curr_temper;
	}
}
