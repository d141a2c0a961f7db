/*
 * Carries one theme video as a Parcelable so it can pass between Android components: its id,
 * title, media strings, three counters, a publisher and a tag list. The parcel constructor and
 * writeToParcel are a matched pair that write and read the fields strictly in the same order. The
 * nested PublisherBean and TagBean parcel themselves the same way, and the outer write and read
 * calls hand off to them.
 */
package com.telsabex.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 主题视频
 */
public class VideoDataBean implements Parcelable {

    private int theme_id;
    private String title;
    private String video;
    private String jpeg;
    private String gif;
    private String share_id;
    private int like_count;
    private int download_count;
    private int transmit_count;
    private PublisherBean publisher;
    private List<TagBean> tags;

    public VideoDataBean() {
    }

    /**
     * Rebuilds the object by reading values in exactly the order writeToParcel wrote them; a
     * Parcel stores no field names, so adding, removing or reordering a field on only one side
     * shifts every later read and garbles the object.
     */
    protected VideoDataBean(Parcel in) {
        theme_id = in.readInt();
        title = in.readString();
        video = in.readString();
        jpeg = in.readString();
        gif = in.readString();
        share_id = in.readString();
        like_count = in.readInt();
        download_count = in.readInt();
        transmit_count = in.readInt();
        // readParcelable needs a class loader that can find PublisherBean, and a publisher that
        // was written as null comes back as null.
        publisher = in.readParcelable(PublisherBean.class.getClassLoader());
        // createTypedArrayList reads the count that writeTypedList wrote and then builds each tag
        // through TagBean.CREATOR; a null list comes back as null.
        tags = in.createTypedArrayList(TagBean.CREATOR);
    }

    /**
     * This write order is the contract the parcel constructor depends on: for example, theme_id is
     * the first int and transmit_count is the third int after the five strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(theme_id);
        dest.writeString(title);
        dest.writeString(video);
        dest.writeString(jpeg);
        dest.writeString(gif);
        dest.writeString(share_id);
        dest.writeInt(like_count);
        dest.writeInt(download_count);
        dest.writeInt(transmit_count);
        // writeParcelable records the publisher's class name before its fields, which is why the
        // reader has to supply PublisherBean's class loader; the flags are passed through
        // unchanged.
        dest.writeParcelable(publisher, flags);
        // writeTypedList writes the size and then each tag's fields with no class name, so the
        // reader must already know the element type, which it gets from TagBean.CREATOR.
        dest.writeTypedList(tags);
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * The Android framework finds this public static CREATOR field by name when it unparcels the
     * type, so it must keep that name and those modifiers.
     */
    public static final Creator<VideoDataBean> CREATOR = new Creator<VideoDataBean>() {
        @Override
        public VideoDataBean createFromParcel(Parcel in) {
            return new VideoDataBean(in);
        }

        @Override
        public VideoDataBean[] newArray(int size) {
            // Only allocates an array of nulls for the framework to fill.
            return new VideoDataBean[size];
        }
    };

    public int getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getJpeg() {
        return jpeg;
    }

    public void setJpeg(String jpeg) {
        this.jpeg = jpeg;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getDownload_count() {
        return download_count;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    public int getTransmit_count() {
        return transmit_count;
    }

    public void setTransmit_count(int transmit_count) {
        this.transmit_count = transmit_count;
    }

    public PublisherBean getPublisher() {
        return publisher;
    }

    public void setPublisher(PublisherBean publisher) {
        this.publisher = publisher;
    }

    public List<TagBean> getTags() {
        return tags;
    }

    public void setTags(List<TagBean> tags) {
        this.tags = tags;
    }

    /**
     * 发布者
     */
    public static class PublisherBean implements Parcelable {

        /**
         * Parcelled as an int id followed by the name and avatar strings, and the protected
         * constructor reads them back in that same order.
         */
        private int id;
        private String name;
        private String avatar;

        public PublisherBean() {
        }

        protected PublisherBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            avatar = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(avatar);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * readParcelable in the outer class reaches this creator after it has resolved the class
         * name that writeParcelable stored.
         */
        public static final Creator<PublisherBean> CREATOR = new Creator<PublisherBean>() {
            @Override
            public PublisherBean createFromParcel(Parcel in) {
                return new PublisherBean(in);
            }

            @Override
            public PublisherBean[] newArray(int size) {
                return new PublisherBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

    }

    /**
     * 标签
     */
    public static class TagBean implements Parcelable {

        /**
         * The only parcelled field, so each element of the outer tag list costs one string after
         * the list size.
         */
        private String name;

        public TagBean() {
        }

        protected TagBean(Parcel in) {
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The outer class passes this creator to createTypedArrayList, so each tag is rebuilt
         * without a stored class name.
         */
        public static final Creator<TagBean> CREATOR = new Creator<TagBean>() {
            @Override
            public TagBean createFromParcel(Parcel in) {
                return new TagBean(in);
            }

            @Override
            public TagBean[] newArray(int size) {
                return new TagBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
