/*
 * Models one shop and moves it between three forms: a JSON object, a database row read through a
 * Cursor, and ContentValues for writing. parseJSON and cursorToBean both overwrite the fields of
 * the instance they are called on and return it, so one object can be filled and handed on in a
 * single expression. Every data field is a string, even coordinates, ratings and price, so any
 * numeric handling is left to callers. The JSON path and the database path do not cover the same
 * fields, but the column names cursorToBean reads are exactly the keys beanToCV writes.
 */
package com.bririvio.personal.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bririvio.personal.db.IDB;

import org.json.JSONObject;

public class Shop extends BaseBean<Shop> implements IDB<Shop>{
	private static final long serialVersionUID = 1L;
	public String shopid;			 //string    Y    店铺id
	public String name;			 //string    Y    店铺名称
	public String cuisine_kind;	 //string    y    店铺菜系
	public String introduce;		 //string    Y    店铺介绍
	public String address;		 //string    Y    店铺地址
	public String circle;			 //string    Y    商圈
	public String region;		 //string    y    区域
	public String street;		 //string    y    街道
	public String tel;			 //string    Y    电话
	public String parking;		 //string    Y    停车位
	public String open_hours;	 //string    Y    营业时间
	public String area;			 //string    Y    面积
	public String bus;			 //string    Y    公交路线
	public String coordinate;	 //string    y    坐标
	public String latitude;		 //string    y    纬度
	public String longitude;		 //string    y    经度
	public String zoom;			 //string    y    放大系数
	public String cover;			 //string    Y    封面链接
	public String star;			 //string    y    星级
	public String taste_rate;	 //string    y    味道
	public String env_rate;		 //string    y   环境
	public String serv_rate;	 //string    y   服务
	public String tags;			 //string    Y    标签
	public String env_photos;	 //json    Y    环境图
	public String price;			 //string    Y    价格
	public String status;		 //string    Y    状态
	public String createtime;	
	public String distance;
	public String circle_name;
	/**
	 * Set only by parseJSON; cursorToBean and beanToCV skip it and union_discount, so both are
	 * lost after a round trip through the database.
	 */
	public String is_union;			//是否是联盟数据
	public String union_discount;  //联盟折扣
	
	
	/**
	 * None of the methods here assign it, so it stays 0.0 unless set directly; toString still
	 * reports it.
	 */
	public double minDis;
	/**
	 * Copies each key with optString, so a missing key becomes an empty string rather than null,
	 * and no JSONException is thrown. Each call replaces the fields it reads instead of merging
	 * with earlier values, and minDis is left as it was. The distance check works because
	 * optDouble yields NaN for an absent or non-numeric value, and NaN compared with the threshold
	 * is false.
	 */
	@Override
	public Shop parseJSON(JSONObject inputJsonObj) {
		this.shopid = inputJsonObj.optString("shopid");
		this.name = inputJsonObj.optString("name");
		this.cuisine_kind = inputJsonObj.optString("cuisine_kind");
		this.introduce = inputJsonObj.optString("introduce");
		this.address = inputJsonObj.optString("address");
		this.circle = inputJsonObj.optString("circle");
		this.region = inputJsonObj.optString("region");
		this.street = inputJsonObj.optString("street");
		this.tel = inputJsonObj.optString("tel");
		this.parking = inputJsonObj.optString("parking");
		this.open_hours = inputJsonObj.optString("open_hours");
		this.area = inputJsonObj.optString("area");
		this.bus = inputJsonObj.optString("bus");
		this.coordinate = inputJsonObj.optString("coordinate");
		this.latitude = inputJsonObj.optString("latitude");
		this.longitude = inputJsonObj.optString("longitude");
		this.zoom = inputJsonObj.optString("zoom");
		this.cover = inputJsonObj.optString("cover");
		this.star = inputJsonObj.optString("star");
		this.taste_rate = inputJsonObj.optString("taste_rate");
		this.env_rate = inputJsonObj.optString("env_rate");
		this.serv_rate = inputJsonObj.optString("serv_rate");
		this.tags = inputJsonObj.optString("tags");
		this.env_photos = inputJsonObj.optString("env_photos");
		this.price = inputJsonObj.optString("price");
		this.status = inputJsonObj.optString("status");
		this.createtime = inputJsonObj.optString("createtime");
		
		this.is_union = inputJsonObj.optString("is_union");
		this.union_discount = inputJsonObj.optString("union_discount");
		
		// A missing or non-numeric distance is kept as its string value. Values above 10000000,
		// for example 10000001, are stored as a single
		// space so no distance is shown.
		if(inputJsonObj.optDouble("distance") > 10000000)
			this.distance = " ";
		else
			this.distance = inputJsonObj.optString("distance");
		
		this.circle_name = inputJsonObj.optString("circle_name");
		// Returning the same instance lets a caller write new Shop().parseJSON(obj) and use the
		// result directly.
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}

	/**
	 * Reads each column by name from the cursor's current row, so the cursor must already be moved
	 * onto a row and its projection must contain all 29 names used here; column order does not
	 * matter. A SQL NULL comes back as a null field, unlike parseJSON, which yields empty strings
	 * for missing keys.
	 */
	@Override
	public Shop cursorToBean(Cursor cursor) {
		this.shopid = cursor.getString(cursor.getColumnIndex("shopid"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.cuisine_kind = cursor.getString(cursor.getColumnIndex("cuisine_kind"));
		this.introduce = cursor.getString(cursor.getColumnIndex("introduce"));
		this.address = cursor.getString(cursor.getColumnIndex("address"));
		this.circle = cursor.getString(cursor.getColumnIndex("circle"));
		this.region = cursor.getString(cursor.getColumnIndex("region"));
		this.street = cursor.getString(cursor.getColumnIndex("street"));
		this.tel = cursor.getString(cursor.getColumnIndex("tel"));
		this.parking = cursor.getString(cursor.getColumnIndex("parking"));
		this.open_hours = cursor.getString(cursor.getColumnIndex("open_hours"));
		this.area = cursor.getString(cursor.getColumnIndex("area"));
		this.bus = cursor.getString(cursor.getColumnIndex("bus"));
		this.coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
		this.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
		this.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
		this.zoom = cursor.getString(cursor.getColumnIndex("zoom"));
		this.cover = cursor.getString(cursor.getColumnIndex("cover"));
		this.star = cursor.getString(cursor.getColumnIndex("star"));
		this.taste_rate = cursor.getString(cursor.getColumnIndex("taste_rate"));
		this.env_rate = cursor.getString(cursor.getColumnIndex("env_rate"));
		this.serv_rate = cursor.getString(cursor.getColumnIndex("serv_rate"));
		this.tags = cursor.getString(cursor.getColumnIndex("tags"));
		this.env_photos = cursor.getString(cursor.getColumnIndex("env_photos"));
		this.price = cursor.getString(cursor.getColumnIndex("price"));
		this.status = cursor.getString(cursor.getColumnIndex("status"));
		this.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
		// Read back exactly as stored, so a row saved after parseJSON hid a large distance still
		// holds the single space.
		this.distance = cursor.getString(cursor.getColumnIndex("distance"));
		this.circle_name = cursor.getString(cursor.getColumnIndex("circle_name"));
		return this;
	}

	@Override
	public String toString() {
		return "Shop [shopid=" + shopid + ", name=" + name + ", cuisine_kind="
				+ cuisine_kind + ", introduce=" + introduce + ", address="
				+ address + ", circle=" + circle + ", region=" + region
				+ ", street=" + street + ", tel=" + tel + ", parking="
				+ parking + ", open_hours=" + open_hours + ", area=" + area
				+ ", bus=" + bus + ", coordinate=" + coordinate + ", latitude="
				+ latitude + ", longitude=" + longitude + ", zoom=" + zoom
				+ ", cover=" + cover + ", star=" + star + ", taste_rate="
				+ taste_rate + ", env_rate=" + env_rate + ", serv_rate="
				+ serv_rate + ", tags=" + tags + ", env_photos=" + env_photos
				+ ", price=" + price + ", status=" + status + ", createtime="
				+ createtime + ", distance=" + distance + ", circle_name="
				+ circle_name + ", is_union=" + is_union + ", union_discount="
				+ union_discount + ", minDis=" + minDis + "]";
	}

	/**
	 * Adds an entry only for fields that are non-empty; TextUtils.isEmpty treats null and "" the
	 * same, so those fields get no key at all. In an update, a missing key leaves that column's
	 * old value in place instead of clearing it. The hidden-distance marker has length 1, so for a
	 * JSON distance of 10000001, parseJSON stores " " and this method still writes it.
	 */
	@Override
	public ContentValues beanToCV() {
		ContentValues cantentValues = new ContentValues();
		if (!TextUtils.isEmpty(shopid)) {
			cantentValues.put("shopid", shopid);
		}	
		if (!TextUtils.isEmpty(name)) {
			cantentValues.put("name", name);
		}	
		if (!TextUtils.isEmpty(cuisine_kind)) {
			cantentValues.put("cuisine_kind", cuisine_kind);
		}	
		if (!TextUtils.isEmpty(introduce)) {
			cantentValues.put("introduce", introduce);
		}	
		if (!TextUtils.isEmpty(address)) {
			cantentValues.put("address", address);
		}	
		if (!TextUtils.isEmpty(circle)) {
			cantentValues.put("circle", circle);
		}	
		if (!TextUtils.isEmpty(region)) {
			cantentValues.put("region", region);
		}	
		if (!TextUtils.isEmpty(street)) {
			cantentValues.put("street", street);
		}	
		if (!TextUtils.isEmpty(tel)) {
			cantentValues.put("tel", tel);
		}	
		if (!TextUtils.isEmpty(parking)) {
			cantentValues.put("parking", parking);
		}	
		if (!TextUtils.isEmpty(open_hours)) {
			cantentValues.put("open_hours", open_hours);
		}	
		if (!TextUtils.isEmpty(area)) {
			cantentValues.put("area", area);
		}	
		if (!TextUtils.isEmpty(bus)) {
			cantentValues.put("bus", bus);
		}	
		if (!TextUtils.isEmpty(coordinate)) {
			cantentValues.put("coordinate", coordinate);
		}	
		if (!TextUtils.isEmpty(latitude)) {
			cantentValues.put("latitude", latitude);
		}	
		if (!TextUtils.isEmpty(longitude)) {
			cantentValues.put("longitude", longitude);
		}	
		if (!TextUtils.isEmpty(zoom)) {
			cantentValues.put("zoom", zoom);
		}	
		if (!TextUtils.isEmpty(cover)) {
			cantentValues.put("cover", cover);
		}	
		if (!TextUtils.isEmpty(star)) {
			cantentValues.put("star", star);
		}	
		if (!TextUtils.isEmpty(taste_rate)) {
			cantentValues.put("taste_rate", taste_rate);
		}	
		if (!TextUtils.isEmpty(env_rate)) {
			cantentValues.put("env_rate", env_rate);
		}	
		if (!TextUtils.isEmpty(serv_rate)) {
			cantentValues.put("serv_rate", serv_rate);
		}	
		if (!TextUtils.isEmpty(tags)) {
			cantentValues.put("tags", tags);
		}	
		if (!TextUtils.isEmpty(env_photos)) {
			cantentValues.put("env_photos", env_photos);
		}	
		if (!TextUtils.isEmpty(price)) {
			cantentValues.put("price", price);
		}	
		if (!TextUtils.isEmpty(status)) {
			cantentValues.put("status", status);
		}	
		if (!TextUtils.isEmpty(createtime)) {
			cantentValues.put("createtime", createtime);
		}	
		if (!TextUtils.isEmpty(distance)) {
			cantentValues.put("distance", distance);
		}	
		if (!TextUtils.isEmpty(circle_name)) {
			cantentValues.put("circle_name", circle_name);
		}	
		// Holds at most the 29 keys cursorToBean reads, so what is written here reads back through
		// the same names.
		return cantentValues;
	}

}
