/*
 * Persists user profiles in the Users table keyed by a unique uid, and exposes the Msg,
 * RecipientInfo and Post rows that point back at a user through their user column. The static
 * update merges fresh data into the stored row for that uid, or inserts the given object when none
 * exists, and returns whichever instance was saved. getUser reads a row back by uid. followStatus
 * lives only on the in-memory object and is never written to the database.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Users")
public class User extends Model {

    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_NICK_NAME = "nickname";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_HOMETOWN_ID = "hometownId";
    public static final String COLUMN_RESIDENCE_ID = "residenceId";
    public static final String COLUMN_BIRTHDAY = "birthday";
    public static final String COLUMN_FOLLOWING_STATUS = "isFollowing";
    public static final String COLUMN_FOLLOWER_COUNT = "followerCount";
    public static final String COLUMN_FOLLOWING_COUNT = "followingCount";
    public static final String COLUMN_COMPANY = "company";
    public static final String COLUMN_INTRO = "intro";
    public static final String COLUMN_POSTS_TIMESTAMP = "postsTimestamp";
    /**
     * Indexed because both update and getUser filter on uid; REPLACE on conflict means a plain
     * save of a second object with the same uid replaces the row.
     */
    @Column(name = COLUMN_UID, index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int uid;
    @Column(name = COLUMN_NICK_NAME)
    private String nickname;
    @Column(name = COLUMN_AVATAR)
    private String avatar;
    @Column(name = COLUMN_GENDER)
    private int gender;
    @Column(name = COLUMN_TIMESTAMP)
    private long timestamp;
    @Column(name = COLUMN_BIRTHDAY)
    private String birthday;
    @Column(name = COLUMN_HOMETOWN_ID)
    private int hometownId;
    @Column(name = COLUMN_RESIDENCE_ID)
    private int residenceId;
    @Column(name = COLUMN_FOLLOWING_STATUS)
    private int isFollowing;
    @Column(name = COLUMN_FOLLOWER_COUNT)
    private int followerCount;
    @Column(name = COLUMN_FOLLOWING_COUNT)
    private int followingCount;
    @Column(name = COLUMN_COMPANY)
    private String company;
    @Column(name = COLUMN_INTRO)
    private String intro;
    @Column(name = COLUMN_POSTS_TIMESTAMP)
    private long postsTimeStamp;

    public long getPostsTimeStamp() {
        return postsTimeStamp;
    }

    public void setPostsTimeStamp(long postsTimeStamp) {
        this.postsTimeStamp = postsTimeStamp;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * getMany matches the user column of Msg rows against this model's ActiveAndroid id, so the
     * result depends on this User having been saved first.
     */
    public List<Msg> msgs() {
        return getMany(Msg.class, "user");
    }

    public List<RecipientInfo> recipientInfos() {
        return getMany(RecipientInfo.class, "user");
    }

    public List<Post> posts() {
        return getMany(Post.class, "user");
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getHometownId() {
        return hometownId;
    }

    public void setHometownId(int hometownId) {
        this.hometownId = hometownId;
    }

    public int getResidenceId() {
        return residenceId;
    }

    public void setResidenceId(int residenceId) {
        this.residenceId = residenceId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(int isFollowing) {
        this.isFollowing = isFollowing;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    /**
     * Callers should keep the returned object: when a row already exists, the argument itself is
     * not saved and only the stored instance carries the new values. Example: a stored uid 7 with
     * nickname A and an incoming uid 7 with nickname B gives back the stored object, now holding B
     * and saved.
     */
    public static User update(User user) {
        User dbUser = new Select()
                .from(User.class)
                .where(COLUMN_UID + "=?", user.getUid())
                .executeSingle();
        if (dbUser != null) {
            // If the user already exists, then update
            dbUser.nickname = user.getNickname();
            dbUser.gender = user.getGender();
            dbUser.avatar = user.getAvatar();
            dbUser.company = user.getCompany();
            dbUser.intro = user.getIntro();
            dbUser.hometownId = user.getHometownId();
            dbUser.residenceId = user.getResidenceId();
            dbUser.birthday = user.getBirthday();
            dbUser.isFollowing = user.getIsFollowing();
            dbUser.followerCount = user.getFollowerCount();
            dbUser.followingCount = user.getFollowingCount();
            // Copied unconditionally, with no comparison against the stored timestamp.
            dbUser.timestamp = user.getTimestamp();
            dbUser.save();
        } else {
            // No row exists for this uid, so the caller's object becomes the row and gets its
            // database id on save.
            dbUser = user;
            dbUser.save();
        }
        return dbUser;
    }

    /**
     * Returns null when no row has this uid; followStatus on the result is left at 0 because that
     * field is not a column.
     */
    public static User getUser(int uid) {
        return new Select()
                .from(User.class)
                .where(COLUMN_UID + "=?", uid).executeSingle();
    }

    // Not stored in the database
    private int followStatus;

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}
