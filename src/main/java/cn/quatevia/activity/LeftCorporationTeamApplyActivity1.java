/*
 * An Android screen for applying to join a corporation, identified by the "id" intent extra. On
 * creation it requests the apply info, and the reply fills the header and the real name. Tapping
 * the team row fetches the subsidiary list and shows it as a picker. Picking a subsidiary stores
 * subsidiaryId and builds the department arrays, which the subsidiary row then offers as a second
 * picker. Submit runs validateInput before posting the application, and every server reply comes
 * back through getMessage, which branches on the request URL.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.adapter.DepartmentsAdater;
import com.callavo.flyfuring.adapter.SubsidiaryListAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.GetAppInfo;
import cn.quatevia.object.Subsidiaries;
import cn.quatevia.object.Subsidiary_list;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity listens for both its own clicks and Protocol replies, so each request started here
 * passes this as the callback and is answered in getMessage together with the URL that was
 * requested.
 */
public class LeftCorporationTeamApplyActivity1 extends Activity implements View.OnClickListener, Protocol.CallBack {
    private RelativeLayout realName_rl;

    private TextView realName_tv;

    private RelativeLayout subsidiary;

    private TextView subsidiary_name;

    private TextView acquire_code;

    private TextView title, right_botton;

    private TextView title_middle_textview;

    private LinearLayout title_left;

    private RelativeLayout team_rl, subsidiary_rl;

    /**
     * username is read from the "accessToken" preferences and is sent as the mobile field of the
     * application. realName is only handed to the name dialog as its starting value.
     */
    private String username, realName;

    private TextView team_name;

    private WebViewForImage logo;

    private TextView name;

    private TextView memberCount;

    private TextView averageSteps;

    /**
     * team_name_id is set by DilogTeam and read by DilogSubsidiary to find which subsidiary's
     * departments to list. avatar is loaded from preferences and shown in logo.
     */
    private String team_name_id = null, subsidiary_name_id = null, avatar;

    private String[] subs;

    private String[] subs_id;

    private String[] dps;

    private String[] dps_id;

    /**
     * Set only when a row of the subsidiary list reply is picked, and null until then.
     * validateInput refuses to submit while it is null or empty.
     */
    private String subsidiaryId = null;

    /**
     * Reset to null whenever a new subsidiary is picked, so a department chosen under an earlier
     * subsidiary is never submitted.
     */
    private String departmentId = null;

    private String corporationid = null;

    /**
     * Corporation id from the intent. It is sent with the apply info, subsidiary list and apply
     * requests, and it is null if the extra is absent.
     */
    private String id;

    private String mobile;

    private RelativeLayout departments;

    /**
     * department and departmentid are parallel arrays of names and ids, where index i of one
     * matches index i of the other. They are built from the picked subsidiary and stay null before
     * any pick, which makes the subsidiary row ignore taps.
     */
    private String[] department;

    private String[] departmentid;

    private LinearLayout left_botton;

    private EditText corporationCode;

    private RelativeLayout corporation;

    private TextView corporation_tv;
    private RelativeLayout phone_rl;
    private TextView phone_tv;
    /**
     * Corporation code. It comes from the code dialog, or from the corporationCode box when
     * validateInput finds text there.
     */
    private String teamCode;
    private TextView teamCode_tv;
    private TextView departments_tv;
    /**
     * Holds the value passed into the input dialog, and is replaced by the accepted input when a
     * real name is confirmed.
     */
    private String name_zk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lefcorporationteamapplyactivity1);
        findview();
    }

    private void findview() {
        // id must be read before Date(), because Date() sends it in the apply info request.
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
        }
        left_botton = (LinearLayout) findViewById(R.id.title_left_botton);
        right_botton = (TextView) findViewById(R.id.title_right_button);
        title = (TextView) findViewById(R.id.title_middle_textview);
        left_botton.setOnClickListener(this);
        right_botton.setText("提交");
        right_botton.setTextColor(getResources().getColor(R.color.botton_green));
        right_botton.setOnClickListener(this);
        right_botton.setVisibility(View.VISIBLE);
        title.setText("会员申请");
        name = (TextView) findViewById(R.id.name);
        logo = (WebViewForImage) findViewById(R.id.logo);
        memberCount = (TextView) findViewById(R.id.memberCount);
        averageSteps = (TextView) findViewById(R.id.averageSteps);
        team_rl = (RelativeLayout) findViewById(R.id.team_rl);
        subsidiary_rl = (RelativeLayout) findViewById(R.id.subsidiary_rl);
        team_rl.setOnClickListener(this);
        subsidiary_rl.setOnClickListener(this);
        team_name = (TextView) findViewById(R.id.team_name);
        subsidiary_name = (TextView) findViewById(R.id.subsidiary_name);
        realName_rl = (RelativeLayout) findViewById(R.id.realName_rl);
        realName_rl.setOnClickListener(this);
        phone_rl = (RelativeLayout) findViewById(R.id.phone_rl);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        phone_rl.setOnClickListener(this);
        realName_tv = (TextView) findViewById(R.id.realName_tv);
        teamCode_tv = (TextView) findViewById(R.id.teamCode_tv);
        corporationCode = (EditText) findViewById(R.id.corporationCode);
        // The request is asynchronous, and its reply fills the header later in getMessage.
        Date();
        SharedPreferences sp = getSharedPreferences("accessToken", MODE_APPEND);
        username = sp.getString("username", "");
        avatar = sp.getString("avatar", "");
        // The stored avatar is shown at once; getMessage sets the same URL again once the apply
        // info arrives.
        logo.setImageUrl(avatar, 0f);
    }

    private void Date() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        // The access token and app version go with every request made here.
        map.put("accessToken", Util.getToken(this));
        map.put("version", Util.getAppVersionName(this));
        map.put("language", "CN");
        new Protocol(this, "http://api.example/web/corporationUser/getApplyInfo", map, this);
    }

    @Override
    public void onClick(View v) {
        Map<String, String> map = new HashMap<String, String>();
        switch (v.getId()) {
        case R.id.title_left_botton:
            finish();// 关闭activity
            break;
        case R.id.title_right_button:
            Dateapply();
            break;
        case R.id.team_rl:
            // The subsidiary list is keyed by corporation id, so without one the user gets a toast
            // and no request is made.
            if (id == null || id.equals("")) {
                Util.Toast(this, "请选择一个公司！");
            } else {
                map.put("corporationId", id);
                map.put("version", Util.getAppVersionName(this));
                map.put("language", "CN");
                // The reply is handled in getMessage's subsidiary list branch, which opens the
                // subsidiary picker.
                new Protocol(LeftCorporationTeamApplyActivity1.this, "http://api.example/web/subsidiary/list", map,
                        LeftCorporationTeamApplyActivity1.this);
            }
            break;
        case R.id.subsidiary_rl:
            // department is filled only after a subsidiary is picked, so before that a tap on this
            // row does nothing.
            if (department != null && department.length > 0) {
                final Dialog dialog = new Dialog(this);
                dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
                dialog.setContentView(R.layout.corporationactivity);
                ListView vieww = (ListView) dialog.findViewById(R.id.listview);
                DepartmentsAdater adater = new DepartmentsAdater(this, department);
                vieww.setAdapter(adater);
                vieww.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // arg2 is the tapped row position and indexes both parallel arrays. For
                        // example, row 1 gives department[1] as the label and departmentid[1] as
                        // departmentId.
                        subsidiary_name.setText(department[arg2]);
                        departmentId = departmentid[arg2];
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            break;
        case R.id.teamCode_rl:
            // The third argument selects the confirm rule: 0 checks a code and 1 checks a real
            // name.
            rechargegodialog(teamCode, "企业代码", 0);
            break;
        case R.id.realName_rl:
            rechargegodialog(realName, "真实姓名", 1);
            break;
        case R.id.phone_rl:
            rechargegodialog(mobile, "手机号", 2);
            break;
        default:
            break;
        }

    }

    /**
     * Returns 0 when every check passes and 1 otherwise. The checks run in order and only the
     * first failure shows a toast. For example, with code "AB12", subsidiaryId "5" and
     * departmentId null, only the department toast appears and 1 is returned. Text in the
     * corporationCode box overrides a code entered through the dialog, but an empty box keeps the
     * earlier teamCode.
     */
    private int validateInput() {
        int flag = 0;
        if (corporationCode.getText().toString().length() > 0) {
            teamCode = corporationCode.getText().toString();
        }
        if (teamCode == null || teamCode.equals("")) {
            Util.Toast(this, "企业代码不能为空！");
            flag = 1;
        } else if (subsidiaryId == null || subsidiaryId.equals("")) {
            Util.Toast(this, "所在公司不能为空！");
            flag = 1;
        } else if (departmentId == null || departmentId.equals("")) {
            Util.Toast(this, "所在部门不能为空！");
            flag = 1;
        } else if (realName_tv.getText().toString() == null || realName_tv.getText().toString().equals("")) {
            Util.Toast(this, "姓名不能为空！");
            flag = 1;
        }
        return flag;
    }

    /**
     * The application is sent only when validation returns 0. Success is handled in getMessage's
     * apply branch, which records the flag and closes the screen.
     */
    private void Dateapply() {
        if (validateInput() == 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("accessToken", Util.getToken(this));
            map.put("corporationId", id);
            map.put("corporationCode", teamCode);
            map.put("subsidiaryId", subsidiaryId);
            map.put("departmentId", departmentId);
            map.put("name", realName_tv.getText().toString());
            map.put("version", Util.getAppVersionName(this));
            map.put("language", "CN");
            map.put("mobile", username);
            new Protocol(LeftCorporationTeamApplyActivity1.this, "http://api.example/web/corporationUser/apply", map,
                    LeftCorporationTeamApplyActivity1.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent calls are paired, onResume here and onPause below, so the analytics
        // session matches the time the screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 自定义弹窗(输入框)
     */
    private void rechargegodialog(String value, String name, final int type) {
        // Builds an input dialog titled with the field name. The value is only kept in name_zk and
        // is not put into the edit box, so the box opens empty. The dialog stays open until an
        // input is accepted or cancel is pressed.
        final Dialog dialog = new Dialog(this, R.style.mystyle);
        dialog.setContentView(R.layout.myinformationdailog);
        TextView confirm_btn = (TextView) dialog.findViewById(R.id.confirm_btn);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        final EditText body = (EditText) dialog.findViewById(R.id.body);
        title.setText("请输入" + name);
        name_zk = value;
        confirm_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = body.getText().toString();
                // A real name is accepted only when it is longer than one character. For example,
                // "李" shows the toast and keeps the dialog open, while "李四" is shown in
                // realName_tv.
                if (type == 1) {
                    if (input.length() > 1) {
                        realName_tv.setText(input);
                        name_zk = input;
                        dialog.dismiss();
                    } else {
                        Util.Toast(LeftCorporationTeamApplyActivity1.this, "请输入2-7个汉字，或4-14个字符!");
                    }
                }
                // A code must be 2 to 8 characters long. For example, "A" or a 9-character string
                // is rejected, while "ABC" is stored in teamCode, shown in teamCode_tv, and closes
                // the dialog.
                if (type == 0) {
                    if (input.equals("")) {
                        Util.Toast(LeftCorporationTeamApplyActivity1.this, "邀请码不能为空!");
                    } else if (input.length() > 1 && input.length() < 9) {
                        teamCode = input;
                        dialog.dismiss();
                        teamCode_tv.setText(input);
                    } else {
                        Util.Toast(LeftCorporationTeamApplyActivity1.this, "邀请码必须为2-8位！");
                    }
                }
            }
        });
        TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists appInfo's subsidiaries, which needs the apply info reply to have arrived, since
     * appInfo is null until then. A pick stores team_name_id for DilogSubsidiary.
     */
    private void DilogTeam() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        dialog.setContentView(R.layout.corporationactivity);
        ListView vieww = (ListView) dialog.findViewById(R.id.listview);
        subs = new String[appInfo.subsidiaries.size()];
        subs_id = new String[appInfo.subsidiaries.size()];
        for (int i = 0; i < appInfo.subsidiaries.size(); i++) {
            subs[i] = appInfo.subsidiaries.get(i).name;
            subs_id[i] = appInfo.subsidiaries.get(i).id;
        }
        DepartmentsAdater dda = new DepartmentsAdater(this, subs);
        vieww.setAdapter(dda);
        vieww.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                team_name.setText(subs[position]);
                team_name_id = subs_id[position];
                dialog.dismiss();
            }
        });
        subs = new String[appInfo.subsidiaries.size()];
        subs_id = new String[appInfo.subsidiaries.size()];
        for (int i = 0; i < appInfo.subsidiaries.size(); i++) {
            subs[i] = appInfo.subsidiaries.get(i).name;
            subs_id[i] = appInfo.subsidiaries.get(i).id;
        }
        dialog.show();

    }

    /**
     * Finds the subsidiary whose id equals team_name_id, falling back to index 0 when nothing
     * matches; if several match, the last one wins. For example, with ids "3" and "7" and
     * team_name_id "7", suff becomes 1. It needs at least one subsidiary, because index 0 is read
     * on a miss.
     */
    private void DilogSubsidiary() {
        final Dialog dialoga = new Dialog(this);
        dialoga.getWindow();
        dialoga.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        dialoga.setContentView(R.layout.corporationactivity);
        ListView view = (ListView) dialoga.findViewById(R.id.listview);
        int suff = 0;
        for (int i = 0; i < appInfo.subsidiaries.size(); i++) {
            if (appInfo.subsidiaries.get(i).id.equals(team_name_id)) {
                suff = i;
            }
        }
        dps = new String[appInfo.subsidiaries.get(suff).departments.size()];
        dps_id = new String[appInfo.subsidiaries.get(suff).departments.size()];
        for (int i = 0; i < appInfo.subsidiaries.get(suff).departments.size(); i++) {
            dps[i] = appInfo.subsidiaries.get(suff).departments.get(i).name;
            dps_id[i] = appInfo.subsidiaries.get(suff).departments.get(i).id;
        }
        DepartmentsAdater ddad = new DepartmentsAdater(this, dps);
        view.setAdapter(ddad);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                subsidiary_name.setText(dps[position]);
                subsidiary_name_id = dps_id[position];
                dialoga.dismiss();
            }
        });
        dialoga.show();
    }

    /**
     * The parsed apply info reply. It is null until getApplyInfo answers and is read by DilogTeam
     * and DilogSubsidiary.
     */
    public GetAppInfo appInfo;

    @Override
    public void getMessage(String infomation, String url) {
        // A null or empty reply is ignored, leaving the screen unchanged. The branches compare the
        // exact URL strings used when sending, so those strings must stay in step.
        if (infomation != null && infomation.length() > 0) {
            if (url.equals("http://api.example/web/corporationUser/getApplyInfo")) {
                appInfo = new Gson().fromJson(infomation, new TypeToken<GetAppInfo>() {
                }.getType());
                name.setText(appInfo.name);
                memberCount.setText("会员数量：" + appInfo.memberCount);
                // The averageSteps view shows teamCount from the reply.
                averageSteps.setText("组数：" + appInfo.teamCount);
                logo.setImageUrl(avatar, 0f);
                realName_tv.setText(appInfo.realName);

            }

            if (url.equals("http://api.example/web/corporationUser/apply")) {
                // Writes "sqcg" = "1" to the same "accessToken" preferences before closing. commit
                // writes synchronously, so the flag is stored before finish().
                SharedPreferences.Editor editor = getSharedPreferences("accessToken", 0).edit();
                editor.putString("sqcg", "1");
                editor.commit();
                Util.Toast(this, "申请成功！");
                finish();
            }
            if (url.equals("http://api.example/web/subsidiary/list")) {
                // sa is final so the item listener can use it. The listener assumes the adapter
                // lists sa.subsidiaries in order, so row arg2 is sa.subsidiaries.get(arg2).
                final Subsidiary_list sa = new Gson().fromJson(infomation, new TypeToken<Subsidiary_list>() {
                }.getType());
                final Dialog dialog = new Dialog(this);
                dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
                dialog.setContentView(R.layout.corporationactivity);
                ListView vieww = (ListView) dialog.findViewById(R.id.listview);
                SubsidiaryListAdapter adapter = new SubsidiaryListAdapter(this, sa);
                vieww.setAdapter(adapter);
                vieww.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Subsidiaries sub = sa.subsidiaries.get(arg2);
                        team_name.setText(sub.name);
                        subsidiaryId = sub.id;
                        // Clears the department choice and its label, because departments belong
                        // to the previous subsidiary.
                        departmentId = null;
                        subsidiary_name.setText("");
                        // Rebuilds the parallel arrays that the subsidiary row's picker uses; a
                        // subsidiary with no departments leaves them empty, and that row then
                        // ignores taps.
                        department = new String[sub.departments.size()];
                        departmentid = new String[sub.departments.size()];
                        for (int i = 0; i < sub.departments.size(); i++) {
                            department[i] = sub.departments.get(i).name;
                            departmentid[i] = sub.departments.get(i).id;
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }
}
