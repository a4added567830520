/*
 * Builds a fixed in-memory table of place names, each paired with a twelve-digit code. The
 * constructor fills it in a set order: the province entry first, then 18 cities, then 10 counties.
 * Each new Citys instance holds its own freshly built list of 29 entries, and callers read or
 * change it through the public list field.
 */
package com.veltetro.djzc.http;

import java.util.ArrayList;
import java.util.List;

public class Citys {
    /**
     * Public and mutable, kept in insertion order: index 0 holds the province entry, indexes 1 to
     * 18 the cities, and 19 to 28 the counties.
     */
    public List<City> list = new ArrayList<>();

    public Citys() {
        City province = new City();
        province.name = "河南省";
        province.code = "410000000000";
        list.add(province);

        // City codes share the province's first two digits and differ in digits three and four,
        // with the last eight digits zero, for example 410100000000 for 郑州市.
        City city = new City();
        city.name = "郑州市";
        city.code = "410100000000";
        list.add(city);

        city = new City();
        city.name = "开封市";
        city.code = "410200000000";
        list.add(city);

        city = new City();
        city.name = "洛阳市";
        city.code = "410300000000";
        list.add(city);

        city = new City();
        city.name = "平顶山市";
        city.code = "410400000000";
        list.add(city);

        city = new City();
        city.name = "安阳市";
        city.code = "410500000000";
        list.add(city);

        city = new City();
        city.name = "鹤壁市";
        city.code = "410600000000";
        list.add(city);

        city = new City();
        city.name = "新乡市";
        city.code = "410700000000";
        list.add(city);

        city = new City();
        city.name = "焦作市";
        city.code = "410800000000";
        list.add(city);

        city = new City();
        city.name = "濮阳市";
        city.code = "410900000000";
        list.add(city);

        city = new City();
        city.name = "许昌市";
        city.code = "411000000000";
        list.add(city);

        city = new City();
        city.name = "漯河市";
        city.code = "411100000000";
        list.add(city);

        city = new City();
        city.name = "三门峡市";
        city.code = "411200000000";
        list.add(city);

        city = new City();
        city.name = "南阳市";
        city.code = "411300000000";
        list.add(city);

        city = new City();
        city.name = "商丘市";
        city.code = "411400000000";
        list.add(city);

        city = new City();
        city.name = "信阳市";
        city.code = "411500000000";
        list.add(city);

        city = new City();
        city.name = "周口市";
        city.code = "411600000000";
        list.add(city);

        city = new City();
        city.name = "驻马店市";
        city.code = "411700000000";
        list.add(city);

        // The earlier cities run 01 to 17 in digits three and four, but this one uses 90, so those
        // digits cannot be read as a list position.
        city = new City();
        city.name = "济源市";
        city.code = "419000000000";
        list.add(city);

        // Each county code starts with the first four digits of one city above and adds digits
        // five and six. For example, 巩义市 410181000000 matches 郑州市 410100000000, and 新蔡县
        // 411729000000 matches 驻马店市 411700000000, so a county's first four digits find its city in
        // this list.
        City county = new City();
        county.name = "巩义市";
        county.code = "410181000000";
        list.add(county);

        county = new City();
        county.name = "兰考县";
        county.code = "410225000000";
        list.add(county);

        county = new City();
        county.name = "汝州市";
        county.code = "410482000000";
        list.add(county);

        county = new City();
        county.name = "滑县";
        county.code = "410526000000";
        list.add(county);

        county = new City();
        county.name = "长垣县";
        county.code = "410728000000";
        list.add(county);

        county = new City();
        county.name = "邓州市";
        county.code = "411381000000";
        list.add(county);

        county = new City();
        county.name = "永城市";
        county.code = "411481000000";
        list.add(county);

        county = new City();
        county.name = "固始县";
        county.code = "411525000000";
        list.add(county);

        county = new City();
        county.name = "鹿邑县";
        county.code = "411628000000";
        list.add(county);

        county = new City();
        county.name = "新蔡县";
        county.code = "411729000000";
        list.add(county);
    }

    /**
     * Plain holder with public fields and no constructor, so name and code stay null until set.
     * Codes are kept as text, which keeps their trailing zeros exactly as written.
     */
    public static class City {
        public String name;
        public String code;
    }
}
