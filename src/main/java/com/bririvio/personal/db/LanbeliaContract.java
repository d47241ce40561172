/*
 * Maps each table class to its SQL name and to its create statements, in two insertion-ordered
 * maps filled by a static block. Code in the same package iterates getTables for the table
 * classes, then looks up names and statements by class. LinkedHashMap keeps shop before
 * operation_log.
 */
package com.bririvio.personal.db;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * LanbeliaDB的表：收藏的店铺（shop，列同Shop.beanToCV）和操作记录（operation_log）
 */
public final class LanbeliaContract {

	public static final class Tables {

		public static abstract class AbstractTable {
		}

		public static final class ShopTable extends AbstractTable {
		}

		public static final class OperationLogTable extends AbstractTable {
		}

		private static final Map<Class<? extends AbstractTable>, String> NAMES = new LinkedHashMap<Class<? extends AbstractTable>, String>();
		/**
		 * Values are arrays, so one table may need several statements; each entry here holds one.
		 */
		private static final Map<Class<? extends AbstractTable>, String[]> CREATE = new LinkedHashMap<Class<? extends AbstractTable>, String[]>();

		static {
			NAMES.put(ShopTable.class, "shop");
			CREATE.put(ShopTable.class, new String[] { "CREATE TABLE shop (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "shopid TEXT, name TEXT, address TEXT, area TEXT, bus TEXT, circle TEXT, circle_name TEXT, "
					+ "coordinate TEXT, cover TEXT, createtime TEXT, cuisine_kind TEXT, distance TEXT, env_photos TEXT, "
					+ "env_rate TEXT, introduce TEXT, latitude TEXT, longitude TEXT, open_hours TEXT, parking TEXT, "
					+ "price TEXT, region TEXT, serv_rate TEXT, star TEXT, status TEXT, street TEXT, tags TEXT, "
					+ "taste_rate TEXT, tel TEXT, zoom TEXT)" });
			NAMES.put(OperationLogTable.class, "operation_log");
			CREATE.put(OperationLogTable.class, new String[] { "CREATE TABLE operation_log (_id INTEGER PRIMARY KEY AUTOINCREMENT)" });
		}

		static Set<Class<? extends AbstractTable>> getTables() {
			// This is a live key view of NAMES in registration order; removing through it would
			// alter the map.
			return NAMES.keySet();
		}

		static String[] getCreateStatments(Class<? extends AbstractTable> table) {
			// Returns null for a class not registered in the static block.
			return CREATE.get(table);
		}

		static String getTableName(Class<? extends AbstractTable> table) {
			return NAMES.get(table);
		}
	}
}
