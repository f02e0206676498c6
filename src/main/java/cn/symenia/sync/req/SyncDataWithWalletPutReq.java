/*
 * Bundles an upload request that pairs a list of put-data items, of the item type nested in
 * SyncDataPutReq, with wallet data, an access token and a device address.
 */
package cn.symenia.sync.req;

import cn.symenia.sync.PutSyncWalletData;

import java.util.ArrayList;
import java.util.List;

/**
  * Title: SyncDataWithWalletPutReq
  * Description:     消费钱包   
 */
public class SyncDataWithWalletPutReq {
    private String accessToken;
    private String deviceAddress;
    private PutSyncWalletData wallet;
    /**
     * Starts as an empty list, so getItems returns a non-null list until setItems replaces it,
     * possibly with null.
     */
    private List<SyncDataPutReq.SyncPutDataItem> items = new ArrayList<>();


    public PutSyncWalletData getWallet() {
        return wallet;
    }

    public void setWallet(PutSyncWalletData wallet) {
        this.wallet = wallet;
    }

    public List<SyncDataPutReq.SyncPutDataItem> getItems() {
        return items;
    }

    public void setItems(List<SyncDataPutReq.SyncPutDataItem> items) {
        this.items = items;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
