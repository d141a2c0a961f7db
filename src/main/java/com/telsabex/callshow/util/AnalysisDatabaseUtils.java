/*
 * Reads and writes the local-video table through the shared GreenDao session. insertAnalysis maps
 * a parsed video bean onto the generic BaseEntity columns.
 */
package com.telsabex.callshow.util;

import android.content.Context;

import com.telsabex.callshow.bean.TikTokAnalysisBean;
import com.telsabex.callshow.dao.BaseEntity;

import java.util.List;

public class AnalysisDatabaseUtils {

    public static List<BaseEntity> getAllAnalysisLocalVideos() {
        return GreenDaoUtil.getInstance()
                .getDaoSession().getLocalVideoEntityDao().loadAll();
    }

    public static void insertAnalysis(Context context, TikTokAnalysisBean bean) {
        BaseEntity entity = new BaseEntity();

        entity.setName(bean.getTitle());
        // keyword holds the cover image URL, extraTwo the remote video URL and extraOne its cache
        // path from DownloadUtils.
        entity.setKeyword(bean.getJpeg());
        entity.setExtraTwo(bean.getVideo());
        entity.setExtraOne(DownloadUtils.videoCachePath(context, bean.getVideo()));

        GreenDaoUtil.getInstance()
                .getDaoSession().getLocalVideoEntityDao().insert(entity);
    }
}
