package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.Corporations;
import cn.quatevia.object.Members;
import cn.quatevia.object.Tasks;
import cn.quatevia.object.Teams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The rows of the company, team and task lists, and the member list's index bar. */
@RunWith(RobolectricTestRunner.class)
public class TeamListRowsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ListView list = new ListView(context);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowThatTheListRecyclesShowsItsOwnItem() {
        Corporations c1 = new Corporations(), c2 = new Corporations();
        c1.name = "远方物流";
        c2.name = "快乐科技";
        CorporationAdapter companies = new CorporationAdapter(context, new ArrayList<Corporations>(Arrays.asList(c1, c2)));
        assertEquals("快乐科技", text(companies.getView(1, companies.getView(0, null, list), list), R.id.name));

        Teams t1 = new Teams(), t2 = new Teams();
        t1.name = "夜跑团";
        t1.averageSteps = "8000";
        t1.memberCount = "3";
        t1.isMember = "1";
        t2.name = "晨跑小组";
        t2.averageSteps = "12000";
        t2.memberCount = "5";
        t2.isMember = "0";
        CorporationListAdapter teams = new CorporationListAdapter(context, new ArrayList<Teams>(Arrays.asList(t1, t2)));
        View row = teams.getView(1, teams.getView(0, null, list), list);
        assertEquals("晨跑小组", text(row, R.id.name));
        assertEquals("人均步数  12000", text(row, R.id.averageSteps));
        assertEquals(View.GONE, row.findViewById(R.id.rankingNumberme).getVisibility());

        Tasks k1 = new Tasks(), k2 = new Tasks();
        k1.name = "十日夜跑";
        k1.reward = "100积分";
        k1.type = "0";
        k1.remainingDays = "10";
        k1.startDate = "2016-05-20";
        k1.endDate = "2016-05-29";
        k2.name = "周末健走";
        k2.reward = "50积分";
        k2.type = "1";
        k2.remainingDays = "-1";
        TeamtastListAdater tasks = new TeamtastListAdater(context, new ArrayList<Tasks>(Arrays.asList(k1, k2)));
        row = tasks.getView(1, tasks.getView(0, null, list), list);
        assertEquals("周末健走", text(row, R.id.name));
        assertEquals("50积分", text(row, R.id.reward));
        assertEquals("个人", text(row, R.id.type));
        assertEquals("已结束", text(row, R.id.daytime));
    }

    @Test
    public void theIndexBarFindsTheFirstRowOfALetterAndTheLetterOfARow() {
        Members a = new Members(), b1 = new Members(), b2 = new Members();
        a.tag = "A";
        b1.tag = "B";
        b2.tag = "B";
        CorporationteamAdapter members = new CorporationteamAdapter(context, new ArrayList<Members>(Arrays.asList(a, b1, b2)));
        assertEquals(1, members.getPositionForSection('B'));
        assertEquals('B', members.getSectionForPosition(2));
        assertEquals(-1, members.getPositionForSection('C'));
    }
}
