/*
 * Reads the province, city and area lists and the code lookups of DialogCityDBUtil, opening the
 * database before each test and shutting it down after, so every test starts on a newly opened
 * database.
 */
package com.solretec.luckdraw.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solretec.luckdraw.domain.DialogCityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogCityDBUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        DialogCityDBUtil.initDialogCityDB(context);
    }

    @After
    public void close() {
        DialogCityDBUtil.shutDownDatabase();
    }

    @Test
    public void provincesListShanghaiSecond() {
        // The string and object forms list the same five provinces in the same order, with
        // Shanghai second.
        List<String> names = DialogCityDBUtil.getAllProInfoStr(context);
        assertEquals("[北京, 上海, 江苏, 浙江, 广东]", names.toString());
        List<DialogCityInfo> infos = DialogCityDBUtil.getAllProInfo(context);
        assertEquals("上海", infos.get(1).getName());
        assertEquals(5, infos.size());
    }

    @Test
    public void citiesAndAreasOfAProvince() {
        assertEquals("[广州市, 深圳市]", DialogCityDBUtil.getCityInfoStr(context, "广东").toString());
        assertEquals(2, DialogCityDBUtil.getCityInfo(context, "浙江").size());
        List<DialogCityInfo> areas = DialogCityDBUtil.getCountyInfo(context, "广东", "深圳市");
        assertEquals("南山区", areas.get(1).getName());
        assertEquals("440305", areas.get(1).getPcode());
        // An area carries its code, and a desc that joins province, city and area with hyphens.
        assertEquals("广东-深圳市-南山区", areas.get(1).getDesc());
    }

    @Test
    public void descByCodeAndUnknownCode() {
        assertEquals("上海-上海市-徐汇区", DialogCityDBUtil.getDescByCode(context, "310104"));
        assertEquals(1, DialogCityDBUtil.getAreaInfoByCode(context, "110105").size());
        // An unknown code gives an empty desc and an empty list, not null or an exception.
        assertEquals("", DialogCityDBUtil.getDescByCode(context, "999999"));
        assertEquals(0, DialogCityDBUtil.getAreaInfoByCode(context, "999999").size());
    }
}
