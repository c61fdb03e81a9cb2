/*
 * Looks up regions in the bundled area list. Each lookup parses the whole raw JSON file with Gson
 * and keeps the records whose parent id matches, so provinces are the children of "0" and the
 * children of any region come from its infoId.
 */
package com.dorrivik.xiangxianshangchengpartner.dao;

import android.content.Context;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 区域数据：读取随应用发布的 res/raw/area.json
 * （扁平数组，每条 {infoId, name, fatherId}，省的 fatherId 为 0）
 */
public class AreaDAO {
    private Context context;

    public AreaDAO(Context context) {
        this.context = context;
    }

    /**
     * 全部省份
     */
    public ArrayList<Area> fetchProvince() {
        return fetchSubAreaByFatherId("0");
    }

    /**
     * 某区域的下级区域，没有下级时为空列表
     */
    public ArrayList<Area> fetchSubAreaByFatherId(String fatherId) {
        ArrayList<Area> result = new ArrayList<>();
        // readAll runs on every call, so each lookup reads and parses the whole file again.
        for (Area area : readAll()) {
            // Compared as text: a record with fatherId 12 matches "12" but not "012".
            if (String.valueOf(area.getFatherId()).equals(fatherId)) {
                result.add(area);
            }
        }
        return result;
    }

    private ArrayList<Area> readAll() {
        InputStream in = context.getResources().openRawResource(R.raw.area);
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return new Gson().fromJson(reader, new TypeToken<ArrayList<Area>>() {
            }.getType());
        } finally {
            // The stream is closed even when parsing throws; a close failure is only printed.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
