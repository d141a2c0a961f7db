package com.telsabex.callshow.util;

import android.content.Context;

import com.telsabex.callshow.bean.TikTokAnalysisBean;
import com.telsabex.callshow.dao.BaseEntity;

import java.util.List;

public class AnalysisDatabaseUtils {

    public static List<BaseEntity> getAllAnalysisLocalVideos() {
        return GreenDaoUtil.getInstance()
                .getDaoSession().getBaseEntityDao().e();
    }

    public static void insertAnalysis(Context context, TikTokAnalysisBean bean) {
        BaseEntity entity = new BaseEntity();

        entity.setTitle(bean.getTitle());
        entity.setJpeg(bean.getJpeg());
        entity.setVideo(bean.getVideo());
        // The local path is derived from the video URL. Whether that file exists is not checked
        // here.
        entity.setLocalPath(DownloadUtils.videoCachePath(context, bean.getVideo()));

        GreenDaoUtil.getInstance()
                .getDaoSession().getBaseEntityDao().d(entity);
    }
}
