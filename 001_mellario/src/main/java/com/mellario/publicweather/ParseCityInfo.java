/*
 * Turns a city search response stream into a list of candidate cities, each a map holding CITY_ID,
 * CITY_NAME and PROVINCE_NAME. parse reads the whole stream into a string, unzipping it when it
 * begins with the gzip header, then hands the text to parseJsonData. parseJsonData walks
 * query.results.placeList and uses isHadData to keep one entry per city and province pair. A
 * failure while reading gives null; a JSON error gives whatever entries were collected before it,
 * often an empty list.
 */
package com.mellario.publicweather;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseCityInfo {
	//城市名称
	public static final String CITY_NAME = "city_name";
	//省名称
	public static final String PROVINCE_NAME = "province_name";
	//城市id
	public static final String CITY_ID = "city_id";
	
	/**
	 * getJSONObject and getJSONArray throw JSONException when a key is missing, so a response
	 * without results or placeList reaches the outer catch and returns the list built so far.
	 */
	private static ArrayList<HashMap<String, String>> parseJsonData(
			String jsonData) {
		ArrayList<HashMap<String, String>> dataArray = null;
		try {
			dataArray = new ArrayList<HashMap<String, String>>();
			JSONObject firstObj = new JSONObject(jsonData);
			JSONObject queryObj = firstObj.getJSONObject("query");
			int count = queryObj.getInt("count");
			if (count <= 0) {
				// 未匹配到城市
				return dataArray;
			}

			JSONObject resultsObj = queryObj.getJSONObject("results");
			if (resultsObj == null) {
				// 未匹配到城市
				return dataArray;
			}
			JSONArray placeListArr = resultsObj.getJSONArray("placeList");
			if (placeListArr == null) {
				// 未匹配到城市
				return dataArray;
			}

			// The loop runs to the reported count, not to the array length. An index past the end
			// throws inside the per-item try and is skipped, and entries beyond count are ignored.
			for (int index = 0; index < count; index++) {
				try {
					JSONObject itemObj = placeListArr.getJSONObject(index);
					String cityShow = null;
					String cityId = null;

					try {
						cityShow = itemObj.getString("cityShow");
						cityId = itemObj.getString("weoid");
					} catch (Exception exception) {
						exception.printStackTrace();
					}

					if (TextUtils.isEmpty(cityShow)
							|| TextUtils.isEmpty(cityId)) {
						// 城市名和城市Id不能为空
						continue;
					}

					String provinceShow = "";
					JSONObject item1Obj = null;
					JSONObject item2Obj = null;
					// Both lookups share one try, so a missing placeItem1 stops before placeItem2
					// is read and leaves both null; provinceShow then stays empty.
					try {
						item1Obj = itemObj.getJSONObject("placeItem1");
						item2Obj = itemObj.getJSONObject("placeItem2");
					} catch (Exception exception) {
						exception.printStackTrace();
					}

					if ((item1Obj != null) && (item2Obj != null)) {
						// 香港、台湾等地市级同省级
						String itemCode = null;
						try {
							itemCode = item1Obj.getString("code");
						} catch (Exception exception) {
							exception.printStackTrace();
						}

						// When the first item's code is HK, TW or MO, its content is used as the
						// province; any other code, including a missing one, takes placeItem2's
						// contentShow.
						if (!TextUtils.isEmpty(itemCode)
								&& (itemCode.equals("HK") || itemCode.equals("TW")
										|| itemCode.equals("MO"))) {
							try {
								provinceShow = item1Obj
										.getString("content");
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						} else {
							try {
								provinceShow = item2Obj
										.getString("contentShow");
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}
					} else if (item1Obj != null) {
						try {
							provinceShow = item1Obj.getString("content");
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					} else if (item2Obj != null) {
						try {
							provinceShow = item2Obj.getString("contentShow");
						} catch (Exception exception) {
							exception.printStackTrace();
						}

						if (TextUtils.isEmpty(provinceShow)) {
							try {
								provinceShow = item2Obj.getString("content");
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}
					}

					// Defaulting to an empty string keeps every stored province non-null, which
					// isHadData relies on when it calls equals on stored values.
					if (provinceShow == null) {
						provinceShow = "";
					}

					if (!isHadData(dataArray, cityShow, provinceShow)) {
						// 同城市同省只允许有一个城市id
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(CITY_ID, cityId);
						map.put(CITY_NAME, cityShow);
						map.put(PROVINCE_NAME, provinceShow);
						dataArray.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			return dataArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataArray;
	}

	private static boolean isHadData(ArrayList<HashMap<String, String>> dataArray,
			String name, String province) {
		boolean isHad = false;
		if (dataArray == null || dataArray.size() <= 0) {
			return isHad;
		}

		// This is a linear scan, so deduplicating n places costs about n squared comparisons. Two
		// places match only when both name and province are equal strings.
		for (int index = 0; index < dataArray.size(); index++) {
			HashMap<String, String> item = dataArray.get(index);
			if (item.get(CITY_NAME).equals(name)
					&& item.get(PROVINCE_NAME).equals(province)) {
				isHad = true;
				break;
			}
		}

		return isHad;
	}

	public static ArrayList<HashMap<String, String>> parse(Context context,
			InputStream in) {
		String jsonData = null;

		BufferedInputStream bis = null;
		InputStream retSteam = null;
		try {
			bis = new BufferedInputStream(in);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int data;

			byte[] header = new byte[2];
			int read;

			// mark and reset let the two header bytes be peeked and then read again by the
			// decoder, so the gzip header is not lost.
			bis.mark(2);// 将该当前位置做一个标记

			read = bis.read(header);

			bis.reset();// 从新从标记位置读取

			// The bytes are combined little-endian to compare with GZIP_MAGIC 0x8b1f: a stream
			// starting 0x1f 0x8b gives head 0x8b1f and is unzipped. If only one byte was read,
			// header[1] stays 0 and head cannot match.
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
		return jsonData != null ? parseJsonData(jsonData) : null;
	}
}
