/*
 * Lists wallet transactions, with a month header shown above the first entry of each run of
 * same-month entries. addData appends rows and then recomputes the month markers over the whole
 * list, and showList reads those markers when it builds each row. setData swaps the list without
 * recomputing the markers. clearList sets the list to null, and getCount then reports zero rows.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.model.TradeWalletBean;
import cn.quatevia.util.MyStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WalletHistoryListViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;

    public List<TradeWalletBean> list = null;

    private Context context;

    public void setData(List<TradeWalletBean> data) {
        // The list is stored by reference and convertTradeList is not run, so month markers are
        // whatever the beans already carry.
        this.list = data;
    }

    public WalletHistoryListViewAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void addData(List<TradeWalletBean> data) {
        // Exceptions are swallowed. A null argument, for example, makes addAll throw; the list is
        // left as it was, apart from being created if it was null.
        try {
            if (list == null) {
                list = new ArrayList<TradeWalletBean>();
            }
            list.addAll(data);

            // Recomputing over the whole list, not just the new data, keeps markers right where
            // new entries continue the previous last month.
            convertTradeList(list);
        } catch (Exception e) {
        }
    }

    // Marks the first entry of each month with its month number; the rest get 0
    public void convertTradeList(List<TradeWalletBean> mapList) {
        Integer month = 0;
        Integer month_num;
        // Only consecutive entries are compared, so the order of the list decides the headers.
        // Dates in Jan, Jan, Dec give months 1, 0, 12; Jan, Feb, Jan gives 1, 2, 1.
        for (TradeWalletBean walletBean : mapList) {
            Date thisTime = MyStringUtils.getNowTimeFormat9(walletBean.getDateValue());
            // Date.getMonth is zero-based, so 1 is added to get 1 to 12; the starting value 0
            // ensures the first entry is always marked.
            month_num = thisTime.getMonth() + 1;
            if (month_num != (month)) {
                walletBean.setMonth(thisTime.getMonth()+1);
                month = month_num;
            } else {
                month = month_num;
                walletBean.setMonth(0);
            }
            // Date.getYear returns the year minus 1900, and that value is stored as is.
            walletBean.setYear(thisTime.getYear());
        }
    }

    public void addOne() {
        try {
            TradeWalletBean articleBean = new TradeWalletBean();
            // Appends a bean with no data set. If the list is null, the exception is swallowed and
            // nothing is added.
            list.add(articleBean);

        } catch (Exception e) {
        }
    }

    public void clearList() {
        list = null;
    }

    @Override
    public int getCount() {
        // Zero rows are reported both before any data arrives and after clearList.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if the list is null or the position is out of range; showList catches that.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View showList(int position) {
        View convertView = null;
        ViewHolder mHolder = null;
        try {
            // convertView is always null here, so every row is freshly inflated and the month
            // header starts hidden.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.wallet_history_item, null);
                mHolder.month_wallet = (TextView) convertView.findViewById(R.id.month_wallet);
                mHolder.month_wallet.setVisibility(View.GONE);
                mHolder.wallet_pull_icon = (TextView) convertView.findViewById(R.id.wallet_pull_icon);
                mHolder.wallet_do_comment = (TextView) convertView.findViewById(R.id.wallet_do_comment);
                mHolder.wallet_do_date = (TextView) convertView.findViewById(R.id.wallet_do_date);
                mHolder.wallet_do_money = (TextView) convertView.findViewById(R.id.wallet_do_money);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            TradeWalletBean rowData = (TradeWalletBean) getItem(position);

            // The header appears only on entries that convertTradeList marked with a non-zero
            // month, shown as "N月".
            if (rowData.getMonth() != 0) {
                mHolder.month_wallet.setVisibility(View.VISIBLE);
                mHolder.month_wallet.setText(rowData.getMonth() + "月");
            }

            String tradeType = rowData.getTradeType();

            // Type "2" shows the top-up icon and label with a "+" amount in yellow. Type "6" shows
            // the spending icon and label with a "-" amount in black. Any other type, or an empty
            // one, leaves those views at the layout's defaults.
            if (MyStringUtils.isNotNullAndEmpty(tradeType)) {
                if (tradeType.equals("2")) {
                    mHolder.wallet_pull_icon.setBackgroundResource(R.drawable.pushwallet);
                    mHolder.wallet_do_comment.setText("充值");
                    mHolder.wallet_do_money.setText("+"+rowData.getAmount());
                    mHolder.wallet_do_money.setTextColor(context.getResources().getColor(R.color.yellow));
                } else if (tradeType.equals("6")) {
                    mHolder.wallet_pull_icon.setBackgroundResource(R.drawable.pullwallet);
                    mHolder.wallet_do_comment.setText("消费");
                    mHolder.wallet_do_money.setText("-"+rowData.getAmount());
                    mHolder.wallet_do_money.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
            mHolder.wallet_do_date.setText(rowData.getDate());

        } catch (Exception e) {
            // Any failure while binding is logged, and the partly filled view, or null if
            // inflation failed, is still returned.
            Log.e("function:",
                    "MyListViewAdapter-----》", e);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is discarded; showList always builds a new one.
        convertView = showList(position);
        return convertView;
    }

    static final class ViewHolder {
        TextView month_wallet;
        TextView wallet_pull_icon;
        TextView wallet_do_comment;
        TextView wallet_do_date;
        TextView wallet_do_money;
    }
}
