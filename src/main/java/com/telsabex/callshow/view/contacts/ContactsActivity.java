/*
 * onCreate loads all contacts into a multi-type list, looks up an existing ThemeEntity for the
 * video's MD5 keyword so names can be shown, and toggles check marks on tap. saveContacts then
 * writes one ContactsEntity per checked contact in a single pass over the adapter data. The
 * ThemeEntity row is created lazily, only when the first checked contact is found, so confirming
 * with nothing checked writes nothing.
 */
package com.telsabex.callshow.view.contacts;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.Contact;
import com.telsabex.callshow.bean.ContactItem;
import com.telsabex.callshow.bean.ThemeData;
import com.telsabex.callshow.dao.ContactsEntityDao;
import com.telsabex.callshow.dao.DaoSession;
import com.telsabex.callshow.dao.ThemeEntityDao;
import com.telsabex.callshow.entity.ContactsEntity;
import com.telsabex.callshow.entity.ThemeEntity;
import com.telsabex.callshow.util.ContactsUtil;
import com.telsabex.callshow.util.GreenDaoUtil;
import com.telsabex.callshow.util.Md5Util;
import com.telsabex.callshow.view.adapter.ContactAdapter;

/**
 * 为指定联系人设置来电秀。extra "theme" 是 ThemeData.Theme（视频 url 与标题）；确定后为勾选的联系人
 * 保存 ContactsEntity，关键字是视频缓存文件名（url 的 MD5），即 CallShowWindow 来电时查找的文件。
 */
public class ContactsActivity extends BaseActivity {

    private ContactAdapter adapter;
    private ThemeData.Theme theme;
    private DaoSession daoSession;
    private String keyword;
    /**
     * 已保存过的主题，用于在联系人旁显示主题名；未保存过时为 null，确定时再插入。
     */
    private ThemeEntity themeEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        theme = (ThemeData.Theme) getIntent().getSerializableExtra("theme");
        // theme is read without a null check, so the activity requires the "theme" extra with a
        // video URL. The MD5 of that URL is the join key for both tables.
        keyword = Md5Util.md5(theme.getVideo());
        daoSession = GreenDaoUtil.getInstance(this).getDaoSession();

        Toolbar toolbar = findViewById(R.id.contacts_toolbar);
        createToolbarTitle(toolbar, "选择联系人");
        toolbar.setNavigationOnClickListener(view -> finish());

        RecyclerView contactList = findViewById(R.id.contacts_list);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter();
        contactList.setAdapter(adapter);
        adapter.setNewData(ContactsUtil.getContactMultiItemEntityList(this));

        // unique() expects at most one ThemeEntity per keyword; saveContacts keeps it that way by
        // inserting only when this lookup found nothing.
        themeEntity = daoSession.getThemeEntityDao().queryBuilder()
                .where(ThemeEntityDao.Properties.Keyword.eq(keyword)).unique();
        if (themeEntity != null) {
            adapter.setTheme(themeEntity);
        }

        // 只有联系人行可勾选，字母分组行不响应
        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            MultiItemEntity item = adapter.getData().get(position);
            if (item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                contactItem.setChecked(!contactItem.isChecked());
                // Only this row is rebound; the checked state lives in the ContactItem objects
                // themselves.
                adapter.notifyItemChanged(position);
            }
        });

        findViewById(R.id.contacts_confirm).setOnClickListener(view -> saveContacts());
    }

    private void saveContacts() {
        ContactsEntityDao contactsDao = daoSession.getContactsEntityDao();
        int count = 0;
        for (MultiItemEntity item : adapter.getData()) {
            if (item instanceof ContactItem && ((ContactItem) item).isChecked()) {
                // Inserting here gives the entity its generated id, which every new ContactsEntity
                // below references. An empty title falls back to the app name.
                if (themeEntity == null) {
                    themeEntity = new ThemeEntity(null,
                            TextUtils.isEmpty(theme.getTitle()) ? getString(R.string.app_name) : theme.getTitle(), keyword);
                    daoSession.getThemeEntityDao().insert(themeEntity);
                }
                Contact contact = ((ContactItem) item).getContact();
                // CallShowWindow 按姓名取唯一一行，所以同名的旧设置被替换
                ContactsEntity old = contactsDao.queryBuilder()
                        .where(ContactsEntityDao.Properties.name.eq(contact.getName())).unique();
                // Reusing the old row's id makes insertOrReplace overwrite that row, while a null
                // id inserts a new one. For example, a contact already bound to another theme
                // keeps its row id but gets this keyword and theme id.
                contactsDao.insertOrReplace(new ContactsEntity(old == null ? null : old.getId(),
                        contact.getName(), themeEntity.getId(), contact.getPinYinName(), keyword,
                        theme.getAnswer(), theme.getRefuse()));
                count++;
            }
        }
        // Nothing was checked, so no rows were written and the activity stays open.
        if (count == 0) {
            Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the theme's cached contact list, so the next read reloads it with the rows just
        // written.
        themeEntity.resetContactsEntityList();
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
