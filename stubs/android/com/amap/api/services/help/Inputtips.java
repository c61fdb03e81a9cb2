package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's input tips (AMap's web service can't be reached here). It
 * searches the POI data file (see PoiData): the POIs whose name or address holds the keyword, in
 * the query's city when one is given ("杭州" or "杭州市"). The answer comes through the listener
 * on the main thread with CODE_AMAP_SUCCESS; an empty keyword answers
 * CODE_AMAP_CLIENT_INVALID_PARAMETER with no tips.
 */
public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * 查询输入提示（异步）
     */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        final int code;
        if (TextUtils.isEmpty(query.keyword)) {
            code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        } else {
            code = AMapException.CODE_AMAP_SUCCESS;
            for (PoiData poi : PoiData.all()) {
                if ((poi.name.contains(query.keyword) || poi.address.contains(query.keyword))
                        && (TextUtils.isEmpty(query.city) || poi.city.startsWith(query.city))) {
                    tips.add(new Tip(poi.name, poi.province + poi.city + poi.district, poi.address, poi.toLatLonPoint()));
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, code);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
