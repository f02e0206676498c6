package cn.symenia.payment.webapi;

import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoReq;
import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoResp;
import cn.symenia.payment.webapi.bean.bmac.GetOrderListReq;
import cn.symenia.payment.webapi.bean.bmac.GetOrderListResp;
import cn.symenia.payment.webapi.bean.bmac.GetOrderReq;
import cn.symenia.payment.webapi.bean.bmac.GetOrderResp;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderReq;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderResp;
import cn.symenia.payment.webapi.bean.bmac.RechargeProcessReq;
import cn.symenia.payment.webapi.bean.bmac.RechargeProcessResp;
import cn.symenia.payment.webapi.util.Logger;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 刷刷钱包（BMAC）接口：请求以JSON提交，返回的JSON转成对应的Resp。
 * 同步调用，须在后台线程里用（见YjcClientAysncTask）。网络或服务器出错时抛IOException。
 */
public class BmacClient {
    public static final String BASE_URL = "https://pay.wallet.example/bmac/";
    private static final int TIMEOUT = 20000;
    private final Gson gson = new Gson();

    /** 账户信息（是否开通、余额、可选充值金额） */
    public GetAccountInfoResp getAccountInfo(GetAccountInfoReq req) throws IOException {
        return post("account/getAccountInfo", req, GetAccountInfoResp.class);
    }

    /** 下充值订单，返回第一个写卡指令包 */
    public RechargeOrderResp rechargeOrder(RechargeOrderReq req) throws IOException {
        return post("recharge/rechargeOrder", req, RechargeOrderResp.class);
    }

    /** 上报指令包结果，取下一个指令包 */
    public RechargeProcessResp rechargeProcess(RechargeProcessReq req) throws IOException {
        return post("recharge/rechargeProcess", req, RechargeProcessResp.class);
    }

    /** 订单列表 */
    public GetOrderListResp getOrderList(GetOrderListReq req) throws IOException {
        return post("order/getOrderList", req, GetOrderListResp.class);
    }

    /** 一笔订单 */
    public GetOrderResp getOrderList(GetOrderReq req) throws IOException {
        return post("order/getOrder", req, GetOrderResp.class);
    }

    private <T> T post(String path, Object req, Class<T> respClass) throws IOException {
        String body = gson.toJson(req);
        Logger.info(path);
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + " HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return gson.fromJson(buf.toString("UTF-8"), respClass);
        } finally {
            conn.disconnect();
        }
    }
}
