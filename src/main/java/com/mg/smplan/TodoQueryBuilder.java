package com.mg.smplan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

// Builds the SQL used for the grouped todo lists.
public abstract class TodoQueryBuilder {
	/**
	 * Excludes the alarm's own week and the weeks matched by shifting it seven days either way;
	 * each '=' in the three pieces becomes '!=' before they are joined. The value ends with ' and
	 * ', so a caller must append one more condition; it is placed before month tests so that month
	 * groups skip rows the week groups already took.
	 */
	public static final String weekRangeCondition = " strftime('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime'))= strftime('%Y %W',datetime('now','localtime')) ".replace("=","!=")+" and  strftime ('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime','-7 days'))  = strftime('%Y %W',datetime('now','localtime'))".replace("=","!=")  +" and  strftime('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime','+7 days'))  = strftime('%Y %W',datetime('now','localtime')) ".replace("=","!=") +" and ";
	/**
	 * Same pattern for the current month and the months matched by shifting one month either way;
	 * it is placed before year tests so that year groups skip rows the month groups already took.
	 */
	public static final String monthRangeCondition = " strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime'))  =  strftime('%Y %m',datetime('now','localtime')) ".replace("=","!=")     +" and  strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime','+1 months'))  =  strftime('%Y %m',datetime('now','localtime')) ".replace("=","!=")     +" and  strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime','-1 months'))  =  strftime('%Y %m',datetime('now','localtime')) ".replace("=","!=")     +" and ";
	/**
	 * Output column order shared by buildTypeSelect, buildQuery and buildGroupedSelect; each walks
	 * this array and then appends cat_name and _c_clr, so every UNION branch has the same column
	 * count and order. A new column needs a matching case in all three, or it falls into their
	 * default branch (the plain column in buildQuery, null or 0 elsewhere).
	 */
	public static final String[] columns = new String[]{"todo._id AS _id", "G", "summary", "description", "_st", "_alarm", "_alrm_t", "_rept", "_is_ntime", "category", "_upd_dt" ,"_dt"  , "H_COUNT" , "D_H_COUNT" ,"SNZ_TIME","_sn_cnt","_sn_pr","_sn_tacked","adv_a","_en_t"};

	/** Category filter; a negative category means all enabled categories. */
	public static String categoryCondition(int category) {
		// Category 0 selects uncategorized rows only, without the enabled check.
		if (category == 0) {
			return "category=0";
		}
		// Positive: that one category, unless its Cat row has _c_enbl=0. Negative: every category
		// that is not disabled, with no single-category test.
		return category > 0
				? "category not in (SELECT _id FROM Cat WHERE _c_enbl=0)  and category=" + category
				: "category not in (SELECT _id FROM Cat WHERE _c_enbl=0) ";
	}

	/** Counts the todos matching the selection. */
	public static int countTodos(Context c, String where) {
		// Returns 0 when the cursor is null or empty, via queryScalar.
		return queryScalar(c, AppContProvider.contentUri, "count(*)", where, null);
	}

	/** Alarm times from TaskUtils.startOfDay(now) up to now. */
	public static String overdueCondition() {
		// Reads the clock twice; at 15:00 it matches alarms from the start of today up to, but not
		// including, 15:00, so unlike the Over_due range it excludes alarms before midnight.
		return "_alrm_t < " + System.currentTimeMillis() + " and _alrm_t >= " + TaskUtils.startOfDay(System.currentTimeMillis());
	}

	public static String buildTypeSelect(final int aNum, final String _st_, final String where, final String hCnt, final String dhCnt, final String strHaving) {
		StringBuilder sb = new StringBuilder("SELECT " + aNum + " AS type");
		// minMaxMode 0 takes the smallest summary; any other value takes the largest.
		final boolean minTime = TaskUtils.minMaxMode == 0;
		for (String column : columns) {
			if (TextUtils.equals("todo._id AS _id", column)) {
				sb.append(",");
				sb.append(-1 * Math.abs( aNum ));
				sb.append(" AS _id");
			} else if (TextUtils.equals("summary", column)) {
				sb.append(",");
				// Keeps only the first character; the appended space makes an empty summary yield
				// ' ' rather than ''.
				sb.append("substr("+(minTime?"min":"max")+"("+column+")||' ',1,1)");
				sb.append(" AS ");
				sb.append(column);
			} else if (TextUtils.equals("G", column)) {
				// Count as text, e.g. '7'.
				sb.append(", count(*)||'' ");
				sb.append(" AS ");
				sb.append(column);
			} else if (TextUtils.equals("H_COUNT", column)) {
				sb.append(",");
				sb.append(hCnt);
				sb.append(" AS ");
				sb.append(column);
			} else if (TextUtils.equals("D_H_COUNT", column)) {
				sb.append(",");
				sb.append(dhCnt);
				sb.append(" AS ");
				sb.append(column);
			} else if (TextUtils.equals("_alrm_t", column)) {
				// Ten seconds before the group's earliest alarm, e.g. 1000000 becomes 990000.
				sb.append(",min(");
				sb.append(column);
				sb.append(")-10000");
				sb.append(" AS ");
				sb.append(column);
			} else if (TextUtils.equals("_st", column)) {
				sb.append(",");
				sb.append(_st_);
				sb.append("  AS ");
				sb.append(column);
			} else if (TextUtils.equals("_alarm", column)) {
				sb.append(",0");
				sb.append("  AS ");
				sb.append(column);
			} else if (TextUtils.equals("_is_ntime", column)) {
				sb.append(",0");
				sb.append("  AS ");
				sb.append(column);
			} else if (TextUtils.equals("_upd_dt", column) || TextUtils.equals("_dt", column) ) {
				sb.append(",");
				// Scale 1000: abs(min-1000) in min mode, max+1000 otherwise.
				sb.append(minMaxExpr(1000, column));
				sb.append(" AS ");
				sb.append(column);
			} else if (TextUtils.equals("_sn_cnt", column) || TextUtils.equals("_sn_pr", column) || TextUtils.equals("_sn_tacked", column)|| TextUtils.equals("adv_a", column) ||TextUtils.equals("SNZ_TIME", column) || TextUtils.equals("_en_t", column)) {
				sb.append(",0 AS ");
				sb.append(column);
			} else {
				sb.append(",");
				sb.append("null");
				sb.append(" AS ");
				sb.append(column);
			}
		}
		sb.append(",null AS cat_name,'0' AS _c_clr FROM todo");
		// Wrapped in an outer SELECT so that strHaving can filter on the aliased counts.
		return new StringBuilder("SELECT * FROM (").append(sb.append(where)).append(")").append(strHaving).toString();
	}

	/** Summary row of a type: H_COUNT counts rows with the given status, D_H_COUNT those with the other one. */
	public static String buildCountSelect(final int aNum, final String _st_, final String where, final boolean isCollapsed, final String strHaving) {
		// Collapsed: H_COUNT is every matched row and D_H_COUNT is 0; type 6 is always reported
		// with status 1, and the fixed filter drops empty headers.
		if (isCollapsed) {
			return buildTypeSelect(aNum, (aNum == 6 ? "1" : _st_), where, "count(*)", "0", " WHERE H_COUNT>0");
		}
		// Any _st_ other than '0' is handled as status 1.
		final boolean isOpen = "0".equals(_st_);
		// count ignores nulls, so the CASE counts the matching rows whatever value THEN yields;
		// with _st_ '0' and rows of status 0, 0 and 1, H_COUNT is 2 and D_H_COUNT is 1.
		final String stHit = isOpen ? "count( case when _st=0 then 0 else null end ) " : "count( case when _st=1 then 1 else null end ) ";
		final String stMiss = isOpen ? "count( case when _st=1 then 1 else null end ) " : "count( case when _st=0 then 0 else null end ) ";
		return buildTypeSelect(aNum, _st_, where, stHit, stMiss, strHaving);
	}

	public static String buildQuery(int aNum, String _st_, String where, boolean getCount, boolean justCAT, boolean isOverdueB, String strHaving, boolean special, String field) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			if (TextUtils.equals("G", column)) {
				sb.append(" , '0' AS ");
				sb.append(column);
			} else if (TextUtils.equals("D_H_COUNT", column) || TextUtils.equals("H_COUNT", column)) {
				sb.append(" , 0 AS ");
				sb.append(column);
			} else if (TextUtils.equals("summary", column) || TextUtils.equals("description", column) ) {
				sb.append(",");
				// Text longer than 6300 characters is cut to 6300 and ends with ' …'.
				sb.append(" case when length("+column+")> 6300 then substr("+column+",1,6300)||' …' else "+column+" end as "+ column);
			} else if (TextUtils.equals("SNZ_TIME", column) ) {
				// Next snooze time for an open alarm in the past with snoozes left: _alrm_t plus
				// _sn_pr minutes times (_sn_tacked+1). An alarm at 10:00 with _sn_pr 5 and
				// _sn_tacked 2 gives 10:15; every other row gets 0.
				sb.append(" , CASE WHEN  _alarm=1 AND _st=0 AND _is_ntime!=1 AND _alrm_t!=0 AND _sn_pr!=0 AND _sn_cnt-_sn_tacked>0 AND _alrm_t<");
				sb.append(System.currentTimeMillis());
				sb.append("  THEN  (_alrm_t+(_sn_pr*(_sn_tacked+1)*60000))  ELSE  0   END   AS ");
				sb.append(column);
			} else if (TextUtils.equals(column, "adv_a") ) {
				// Sum of the _pr_ columns, aliased without AS.
				sb.append(" ,_pr_m+_pr_wk+_pr_h_wk+_pr_d+_pr_h ");
				sb.append(column);
			} else {
				sb.append(",");
				sb.append(column);
			}
		}
		// type 22 is listed as type 1
		String selectStr = "SELECT " + (aNum == 22 ? 1 : aNum) + " AS type" + sb;

		// Uncategorized rows get no name and TaskUtils.defaultColorValue; categorized rows take
		// their name and colour from Cat, with colour '0' when it is null.
		String sb2 = ",null AS cat_name,'" + TaskUtils.defaultColorValue + "' AS _c_clr";
		String catSelect = selectStr + ",Cat._n AS cat_name, IFNULL(_c_clr,'0') AS _c_clr";
		// Caller filter alone, used for header counts that do not join Cat.
		String whereNoCat = where==null||where.trim().isEmpty()?"":" WHERE ".concat(where);
		// Status filter for header counts; the branches below may change or clear it.
		String stClause=" and _st=1 ";
		String whereCat;
		if(aNum==22){
			// Recent overdue rows are limited to status 1, and the header filter adds no status.
			whereCat = buildWhereClause(where,22,isOverdueB)+" and _st=1 ";
			stClause="";
		}else if(aNum ==0) {
			// Type 0 has no date range: only the join, the caller filter and the requested status.
			String prefix = " WHERE todo.category=Cat._id AND "+ (where!=null && !where.trim().isEmpty()?where.concat(" AND "):"");
			final String t_st_ = "_st=".concat(_st_);
			whereCat = prefix + t_st_;
			stClause = " AND " + t_st_;
		}else {
			whereCat = buildWhereClause(where, aNum, isOverdueB);
			// Type 6 already filters _st=1 in buildWhereClause, so no status is added to its rows.
			if(aNum!=6){
				// Header counts reuse the range without the join.
				whereNoCat=whereCat.replace("todo.category=Cat._id AND ","");
				// In special mode a requested status '1' becomes status 0.
				if(special && TextUtils.equals("1",_st_)) stClause=" and _st=0 ";
				else stClause=" and _st="+_st_+" ";
				whereCat = whereCat + stClause;
			}
		}
		// categorized rows, then rows without a category
		String mSQL = catSelect + " FROM todo,Cat" + whereCat + " UNION ALL " + selectStr + sb2 + " FROM todo" + whereCat.replace("todo.category=Cat._id AND ","IFNULL(category,0)=0 AND ");

		// Type 22 is returned without headers or group expansion, including when the expansion
		// below recurses into it.
		if(aNum==22) return mSQL;

		StringBuilder ows = new StringBuilder();
		// Only when not special and a group is named: add that group's rows with UNION, so rows
		// already present are not repeated.
		if( !special && strHaving!=null && !strHaving.isEmpty() ){
			String _stN = "1";
			// Types 6 and 0 expand with status 0; all other types expand with status 1.
			if( aNum==6 || aNum==0 ) _stN="0";
			String ost;
			// With _stN '1', where '_st=0' yields '_st=1', and where 'category=2' yields '
			// (category=2) and _st=1'.
			if (where != null && !where.isEmpty()) {
				// a where holding only a status filter is replaced by _stN
				if (where.replace("_st=0","").replace("_st=1","").trim().replace(" WHERE ","").replace("and","").isEmpty())
					ost = "_st=".concat(_stN);
				else
					ost = " ("+where+") and _st="+_stN;
			} else {
				ost = "_st=".concat(_stN);
			}

			// strHaving is read as a number, with 0 as the fallback passed to
			// TaskUtils.parseIntOr.
			final int groupType = TaskUtils.parseIntOr(0, strHaving);
			// Values 1 to 5 and 22 are types; any other value is treated as a date-group label id.
			if (groupType != 1 && groupType != 2 && groupType != 3 && groupType != 4 && groupType != 5 && groupType != 22) {
				// groupType is the string resource id of a date group from buildGroupedSelect
				ows.append(" UNION ");
				// An id not matched below keeps every row.
				String owst = "1=1";
				try {
					if (groupType == 2131886084) {
						owst = "_alrm_t = 0 ";
					} else {
						final long time2 = System.currentTimeMillis();
						final String pastCond = time2 + "-_alrm_t>0 ";
						String datedPrefix = "_alrm_t != 0 and ";
						// The three groups matched by moving the alarm forward also require an
						// alarm in the past.
						if (groupType == 2131886286 || groupType == 2131886285 || groupType == 2131886287)
							datedPrefix = "_alrm_t != 0 and " + pastCond + " and ";

						// Each condition repeats the CASE test for that label in
						// buildGroupedSelect; because a CASE takes its first match, month groups
						// first exclude the week groups and year groups exclude the month groups.
						if (groupType == 2131886301)
							owst = datedPrefix + " strftime('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime'))= strftime('%Y %W',datetime('now','localtime')) ";
						else if (groupType == 2131886283)
							owst = datedPrefix + " strftime ('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime','-7 days'))  = strftime('%Y %W',datetime('now','localtime'))";
						else if (groupType == 2131886286)
							owst = datedPrefix + " strftime('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime','+7 days'))  = strftime('%Y %W',datetime('now','localtime')) ";
						else if (groupType == 2131886300)
							owst = datedPrefix + weekRangeCondition
									+ " strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime'))  =  strftime('%Y %m',datetime('now','localtime')) ";
						else if (groupType == 2131886285)
							owst = datedPrefix + weekRangeCondition
									+ " strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime','+1 months'))  =  strftime('%Y %m',datetime('now','localtime')) ";
						else if (groupType == 2131886282)
							owst = datedPrefix + weekRangeCondition
									+ " strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime','-1 months'))  =  strftime('%Y %m',datetime('now','localtime')) ";
						else if (groupType == 2131886302)
							owst = datedPrefix + monthRangeCondition
									+ " strftime('%Y',date(_alrm_t/1000,'unixepoch','localtime'))  =  strftime('%Y','now','localtime')";
						else if (groupType == 2131886287)
							owst = datedPrefix + monthRangeCondition
									+ " strftime('%Y',date(_alrm_t/1000,'unixepoch','localtime','+1 years'))  =  strftime('%Y',date('now','localtime')) ";
						else if (groupType == 2131886284)
							owst = datedPrefix + monthRangeCondition
									+ " strftime('%Y',date(_alrm_t/1000,'unixepoch','localtime','-1 years'))  =  strftime('%Y',date('now','localtime')) ";
						else if (groupType == 2131886083)
							owst = ("date(_alrm_t/1000,'unixepoch','localtime') = date('now','localtime','+1 days')").replace("=", "!=") + " and _alrm_t > " + TaskUtils.addOneDay(TaskUtils.endOfDay(time2));
						else if (groupType == 2131886256)
							owst = datedPrefix + weekRangeCondition + monthRangeCondition
									+ ("date(_alrm_t/1000,'unixepoch','localtime') = date('now','localtime')").replace("=", "!=") + " and " + pastCond;
						else if (groupType == 2131886082)
							owst = "date(_alrm_t/1000,'unixepoch','localtime') = date('now','localtime')";
						else if (groupType == 2131886305)
							owst = "date(_alrm_t/1000,'unixepoch','localtime') = date('now','localtime','+1 days')";
					}
				}catch(Exception ignored){}
				// The recursion passes justCAT true and strHaving null, so it returns plain rows
				// and goes only one level deep.
				ows.append(buildQuery(aNum, _stN, ost + " and " + owst, false, true, false, null, false, "-1"));
			} else {
				ows.append(" UNION ");
				// A type number reruns buildQuery for that type with the expansion status.
				ows.append(buildQuery(groupType, _stN, ost, false, true, false, null, false, "-1"));
			}
		}

		// justCAT skips every header row.
		if (justCAT) return mSQL + ows;
		// Default header filters: strGroupBy needs rows of both statuses, and strGroupBy_ needs
		// rows of the requested status only.
		String strGroupBy= " WHERE (H_COUNT>0 and D_H_COUNT>0) ";
		String strGroupBy_ = " WHERE H_COUNT>0 ";
		String strGroupByVtypePriority = "";
		if(!special){
			// Outside special mode, header counts are not limited to one status, since H_COUNT and
			// D_H_COUNT already split rows by status.
			stClause = "";
			// With field '4', headers of type 4, or group headers whose summary is '4', stay
			// visible when only rows of the other status exist; a field parsed below 0 leaves the
			// filters unchanged.
			int tv = TaskUtils.parseIntOr(-1,field);
			if (tv >= 0) {
				strGroupBy_ = " WHERE H_COUNT>0 " + " or (D_H_COUNT>0 and   G IS NOT NULL AND summary='" + field + "') ";
				strGroupByVtypePriority = " or (D_H_COUNT>0 and type=" + field + ")";
				strGroupBy = " WHERE (H_COUNT>0 and D_H_COUNT>0) " + strGroupByVtypePriority;
			}
		}
		String strHCount = " WHERE H_COUNT>0" + strGroupByVtypePriority;
		// Filter for header counts: the caller filter or the type range, without the Cat join.
		String countWhere = whereNoCat + stClause;
		if(getCount){

			if (isOverdueB) {
				if (!special) {
					String strOvr = " WHERE "+overdueCondition() +(where!=null && !where.isEmpty()?" and ("+where+")":"");
					// Adds a type -1 header counting alarms from the start of today up to now that
					// also match where.
					mSQL = buildCountSelect(-1,_st_, strOvr, false, strGroupBy) + " UNION ALL " + mSQL;
				}
				// In overdue mode the count uses the type's range without the start-of-day bound.
				countWhere = buildWhereClause(where, aNum, false)
						.replace("todo.category=Cat._id AND ", "") + stClause;
			}
			return buildCountSelect(aNum, _st_, countWhere,  special,  strHCount) + " UNION ALL " +  mSQL + ows;
		}else{
			// Types 5, 2 and 3 get one header with both status counts.
			if(!special && (aNum==5||aNum==2||aNum==3) )
				return buildCountSelect(aNum,_st_,countWhere,false,strGroupBy)+" UNION ALL "+mSQL + ows;

			// Any other type except 1, 4 and 0 gets no header.
			if(aNum!=1&&aNum!=4&&aNum!=0) return mSQL + ows;

			// Type 0 is grouped as type 6, which adds the today and tomorrow tests in
			// buildGroupedSelect.
			if(aNum==0) aNum=6;
			// Types 1, 4 and 0 get one header per date group instead of a single header.
			return (special?buildGroupedSelect(aNum,aNum==6?"1":_st_,countWhere,"count(*)","0"," WHERE H_COUNT>0"):
					"0".equals(_st_)?buildGroupedSelect(aNum,_st_,countWhere,"count( case when _st=0 then 0 else null end ) ","count( case when _st=1 then 1 else null end ) ",strGroupBy_)
							:buildGroupedSelect(aNum,_st_,countWhere,"count( case when _st=1 then 1 else null end ) ","count( case when _st=0 then 0 else null end ) ",strGroupBy_) )+" UNION ALL "+mSQL+ows;
		}
	}

	public static String buildCountQuery(int aNum, String _st_, String where, String strHaving, String field) {
		// Always runs in special mode with status '0' and getCount: collapsed count headers and no
		// group expansion; the _st_ argument is not passed on.
		return buildQuery(aNum,"0",where,true,false,false,strHaving,true,field);
	}

	/** Groups todos by date range; summary holds the string resource id of the range. */
	public static String buildGroupedSelect(final int item, final String _st_, final String where, final String hCnt, final String dhCnt, final String strHaving) {
		StringBuilder sb = new StringBuilder("SELECT " + item + " AS type");
		for (String column : columns) {
			if (TextUtils.equals("todo._id AS _id", column)) {
				sb.append(",-1*abs(");
				sb.append(item);
				sb.append("+max(_id)) AS _id");
			} else if (TextUtils.equals("summary", column)) {
				sb.append(","+column);
			} else if (TextUtils.equals("G", column)) {
				// Count with a trailing '_', e.g. '3_'.
				sb.append(columnAlias(" count(*)||'_' ", column));
			} else if (TextUtils.equals("H_COUNT", column)) {
				sb.append(columnAlias(hCnt, column));
			} else if (TextUtils.equals("D_H_COUNT", column)) {
				sb.append(columnAlias(dhCnt, column));
			} else if (TextUtils.equals("_alrm_t", column)) {
				// Type 6 groups take the latest alarm plus 1 ms; other types take abs(earliest -
				// 1).
				sb.append(columnAlias(item==6 ? "max("+column+")+1" : "abs(min("+column+")-1)", column));
			} else if (TextUtils.equals("_st", column)) {
				sb.append(columnAlias(_st_, column));
			} else if (TextUtils.equals("_upd_dt", column) || TextUtils.equals("_dt", column)) {
				sb.append(columnAlias(minMaxExpr(0, column), column));
			} else if (TextUtils.equals("_alarm", column) || TextUtils.equals("_is_ntime", column) || TextUtils.equals("_sn_cnt", column) || TextUtils.equals("_sn_pr", column) || TextUtils.equals("_sn_tacked", column) || TextUtils.equals("SNZ_TIME", column) || TextUtils.equals("adv_a", column)  || TextUtils.equals("_en_t", column) ) {
				sb.append(columnAlias("0", column));
			} else {
				sb.append(columnAlias("null", column));
			}
		}

		sb.append(",null AS cat_name,'0' AS _c_clr");

		sb = new StringBuilder("SELECT * FROM (").append(sb);
		// Only these columns and summary reach the outer aggregates, so hCnt and dhCnt may refer
		// to _st.
		sb.append(" FROM (SELECT _st,_alrm_t,_id, _upd_dt, _dt,");
		// Only type 6 tests today and tomorrow before the other ranges; aED closes those two extra
		// CASEs.
		final int _s_ = item==6?1:0;
		String aET= "";
		String aED="";
		final long time = System.currentTimeMillis();
		if(_s_!=0){
			aET=" CASE WHEN date(_alrm_t/1000,'unixepoch','localtime') = date('now','localtime') THEN '2131886082' ELSE  CASE WHEN date(_alrm_t/1000,'unixepoch','localtime') = date('now','localtime','+1 days') THEN '2131886305' ELSE ";
			aED=" END  END ";
		}
		// The first true test wins: no alarm, then the three week, three month and three year
		// tests, then a past or future fallback split at the build time.
		sb.append(aET +
				" CASE WHEN _alrm_t = 0  THEN '2131886084' ELSE  " +
						"CASE WHEN  strftime('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime'))  = strftime('%Y %W',datetime('now','localtime'))  THEN  '2131886301'\n " +
						"ELSE  CASE WHEN  strftime ('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime','-7 days'))  = strftime('%Y %W',datetime('now','localtime')) THEN  '2131886283'\n " +
						"ELSE  CASE WHEN  strftime('%Y %W',datetime(_alrm_t/1000,'unixepoch','localtime','+7 days'))  = strftime('%Y %W',datetime('now','localtime'))  THEN  '2131886286'\n " +
						"ELSE  CASE WHEN  strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime'))  =  strftime('%Y %m',datetime('now','localtime'))  THEN '2131886300'\n " +
						"ELSE  CASE WHEN  strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime','-1 months'))  =  strftime('%Y %m',datetime('now','localtime'))  THEN '2131886282'\n " +
						"ELSE  CASE WHEN  strftime('%Y %m',datetime(_alrm_t/1000,'unixepoch','localtime','+1 months'))  =  strftime('%Y %m',datetime('now','localtime'))  THEN '2131886285'\n " +
						"ELSE  CASE WHEN  strftime('%Y',date(_alrm_t/1000,'unixepoch','localtime'))  =  strftime('%Y',date('now','localtime')) THEN '2131886302'  " +
						"ELSE  CASE WHEN  strftime('%Y',date(_alrm_t/1000,'unixepoch','localtime','+1 years'))  =  strftime('%Y',date('now','localtime'))  THEN '2131886287'\n " +
						"ELSE  CASE WHEN  strftime('%Y',date(_alrm_t/1000,'unixepoch','localtime','-1 years'))  =  strftime('%Y',date('now','localtime'))  THEN '2131886284'\n " +
						"ELSE  CASE WHEN "+time+"-_alrm_t>0  THEN '2131886256' ELSE '2131886083'"+aED+" END  END  END  END  END  END  END  END  END  END  END ")
				.append(" AS summary FROM todo").append(where).append(") group by summary) ").append(strHaving);
		return sb.toString();
	}

	public static String columnAlias(final String expr, final String column) {
		// The leading comma lets callers append this right after the previous column.
		return ","+expr+" AS "+column;
	}

	/** Earliest or latest value of a column, shifted by scale. */
	public static String minMaxExpr(int scale, final String column) {
		// With scale 1000 and a minimum of 5000, min mode gives 4000; with a maximum of 5000, the
		// other mode gives 6000.
		if (TaskUtils.minMaxMode == 0) //earliest(unset=0) otherwise(else) latest
			return scale==0?"min("+column+")":" abs(min("+column+")-"+scale+")";
		else 	return "max("+column+")"+(scale==0?"":"+"+scale);
	}

	/**
	 * Maps a type number to its string; unlisted types such as 0 or 22 get the default string, and
	 * any exception from getString gives ''.
	 */
	public static String getTypeLabel(final Context context, final int rNum) {
		try {
			switch (rNum) {
				case 1: // Over_due
					return context.getString(2131886081);
				case 2: // Today
					return context.getString(2131886082);
				case 3: // Tomorrow
					return context.getString(2131886305);
				case 4: // Anydate
					return context.getString(2131886083);
				case 5: // Nodate
					return context.getString(2131886084);
				case 6: // Closed
					return context.getString(2131886085);
				default:
					return context.getString(2131886080);
			}
		}catch(Exception e){return "";}
	}

	public static int queryScalar(Context context, Uri uri, String col, String sel, String[] selArgs) {
		// The projection holds only col, so column 0 is its value.
		Cursor c = context.getContentResolver().query(uri, new String[]{col}, sel, selArgs, null);
		try {
			// A null cursor or no rows gives 0; the finally block closes the cursor on every path.
			if (c != null && c.moveToFirst()) return c.getInt(0);
			return 0;
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Always begins with the Cat join condition, which buildQuery strips or replaces for queries
	 * without Cat. The caller's where is wrapped in parentheses so an OR inside it cannot widen
	 * the range.
	 */
	public static String buildWhereClause(String where, int aNum, boolean isOverdueB) {
		String s;
		if (aNum == 6) {// Closed
			s = "_st=1 ";

		}else if (aNum == 22) {// recently overdue
			s =  overdueCondition();
		} else {
			switch (aNum) {
				case 1: // Over_due
					long now = System.currentTimeMillis();
					// Any past alarm, not only today's.
					s = "_alrm_t != 0 and "  + "_alrm_t < " + now;
					break;
				case 2: // Today
					long days = TaskUtils.endOfDay( System.currentTimeMillis() );
					// The Today range ends at TaskUtils.endOfDay(now) (23:59 today), and Tomorrow starts
					// strictly above that value, so the two never overlap. In overdue mode Today
					// starts at the start of the day.
					s = "_alrm_t >= "+(isOverdueB ? TaskUtils.startOfDay(System.currentTimeMillis()):System.currentTimeMillis()  ) +" and _alrm_t <= " + days ;
					break;
				case 3: // Tomorrow
					long days2 = TaskUtils.endOfDay( System.currentTimeMillis() );
					// Above the end of today, up to TaskUtils.addOneDay of that value.
					s = "_alrm_t > " + days2 + " and _alrm_t <= " + TaskUtils.addOneDay( days2 );
					break;
				case 4: // Anydate
					long days3 = TaskUtils.endOfDay( System.currentTimeMillis() );
					// Beyond the end of tomorrow.
					s = "_alrm_t > " +  TaskUtils.addOneDay( days3 ) ;
					break;
				case 5: // Nodate
					s = "_alrm_t =0 ";
					break;
				default:
					// Other numbers add no range.
					s = " 1=1 ";
			}
		}
		String where_all = " WHERE todo.category=Cat._id AND " + s;
		if (where != null && !where.isEmpty())
			where_all = where_all + " and (" + where + ")";
		return (where_all);
	}
}
