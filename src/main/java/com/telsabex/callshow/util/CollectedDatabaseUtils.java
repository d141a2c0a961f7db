/*
 * Stores favourite themes in the collected table through the shared GreenDao session.
 * transTheme2DbData maps network themes to rows and records where each theme's video would be
 * cached, named by the MD5 of its URL. Single themes use insert and lists use insertOrReplaceInTx;
 * lookups and deletion go by themeId.
 */
package com.telsabex.callshow.util;

import android.content.Context;

import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.dao.CollectedEntityDao;
import com.telsabex.callshow.entity.CollectedEntity;

import java.util.ArrayList;
import java.util.List;

public class CollectedDatabaseUtils {

    public static List<CollectedEntity> queryAllCollected() {
        CollectedEntityDao dao = GreenDaoUtil.getInstance()
                .getDaoSession().getCollectedEntityDao();
        return dao.loadAll();
    }

    /**
     * Joins theme ids with commas. For example, ids 3, 7 and 9 give "3,7,9": the trailing
     * separator is cut off, and an empty list gives an empty string.
     */
    public static String getLocalCollectedIds(List<CollectedEntity> list) {
        StringBuilder builder = new StringBuilder();
        for (CollectedEntity item : list) {
            builder.append(item.getThemeId());
            builder.append(",");
        }
        String ids;
        if (builder.length() > 0) {
            ids = builder.substring(0, builder.length() - 1);
        } else {
            ids = "";
        }
        return ids;
    }

    /**
     * True when at least one row has this theme id.
     */
    public static boolean themeHasCollected(int themeId) {
        CollectedEntityDao dao = GreenDaoUtil.getInstance()
                .getDaoSession().getCollectedEntityDao();
        return !dao.queryBuilder()
                .where(CollectedEntityDao.Properties.themeId.eq(themeId))
                .build()
                .list().isEmpty();
    }

    public static void collectedTheme(Context context, VideoDataBean bean) {
        CollectedEntity entity = transTheme2DbData(context, bean);
        CollectedEntityDao dao = GreenDaoUtil.getInstance()
                .getDaoSession().getCollectedEntityDao();
        // A plain insert, unlike the list version, which replaces rows with the same key.
        dao.insert(entity);
    }

    public static void collectedThemeList(Context context, List<VideoDataBean> list) {
        List<CollectedEntity> entityList = new ArrayList<>();
        for (VideoDataBean bean : list) {
            entityList.add(transTheme2DbData(context, bean));
        }
        CollectedEntityDao dao = GreenDaoUtil.getInstance()
                .getDaoSession().getCollectedEntityDao();
        // The false argument tells GreenDao not to write generated keys back into the entities.
        // The whole list is written in one transaction.
        dao.insertOrReplaceInTx(entityList, false);
    }

    private static CollectedEntity transTheme2DbData(Context context, VideoDataBean bean) {
        CollectedEntity entity = new CollectedEntity();
        // getPublisher() must not be null, or the mapping throws before anything is stored.
        entity.setAuthorId(bean.getPublisher().getId());
        entity.setAuthorName(bean.getPublisher().getName());
        entity.setDownloadCount(bean.getDownload_count());
        entity.setLikeCount(bean.getLike_count());
        entity.setTransmitCount(bean.getTransmit_count());
        entity.setGifUrl(bean.getGif());
        entity.setJpegUrl(bean.getJpeg());
        entity.setThemeId(bean.getTheme_id());
        entity.setThemeTitle(bean.getTitle());
        entity.setVideoUrl(bean.getVideo());
        String localeFilePath = context.getExternalFilesDir(null) + "/videos/" + Md5Util.md5(bean.getVideo());
        entity.setLocaleFilePath(localeFilePath);
        return entity;
    }

    public static void cancelCollected(int themeId) {
        CollectedEntityDao dao = GreenDaoUtil.getInstance()
                .getDaoSession().getCollectedEntityDao();
        // Deletes only the first matching row. With no match, get(0) on the empty list throws
        // IndexOutOfBoundsException and nothing is deleted.
        CollectedEntity entity = dao.queryBuilder()
                .where(CollectedEntityDao.Properties.themeId.eq(themeId))
                .build().list()
                .get(0);
        dao.delete(entity);
    }
}
