/*
 * Carries one user's profile inside the HttpResult envelope, with userProfile null until set.
 * Profile holds the profile fields and turns them into a User with toUser. Six of its fields have
 * setters but no getters, so their values reach callers only through toUser. The same Profile type
 * is reused as a comment author's profile in HttpResultMyAllPostComments.
 */
package com.dalvano.http.result;

import com.dalvano.model.User;

/**
 * A user's profile, for the own profile and for another user's card.
 */
public class HttpResultProfile extends HttpResult {
    private Profile userProfile;

    public Profile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(Profile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * isFollowing tells whether the viewer follows this user (1) or not (0).
     */
    public static class Profile {
        private int uid;
        private String nickname;
        private String avatar;
        private int gender;
        /**
         * Kept as the text sent; not parsed here.
         */
        private String birthday;
        /**
         * Plain ints, so an id never set reads 0.
         */
        private int hometownId;
        private int residenceId;
        private String company;
        private String intro;
        private int isFollowing;
        private int followerCount;
        private int followingCount;
        /**
         * Kept apart from isFollowing; both are copied to the User as they are.
         */
        private int followStatus;

        /**
         * Builds a fresh User and copies all thirteen fields with one setter each; nothing here
         * saves that User, and the profile itself is left unchanged. Example: a profile with uid
         * 7, followerCount 3 and isFollowing 1 gives a User with uid 7, followerCount 3 and
         * isFollowing 1.
         */
        public User toUser() {
            User user = new User();
            user.setUid(uid);
            user.setNickname(nickname);
            user.setAvatar(avatar);
            user.setGender(gender);
            user.setBirthday(birthday);
            user.setHometownId(hometownId);
            user.setResidenceId(residenceId);
            user.setCompany(company);
            user.setIntro(intro);
            user.setIsFollowing(isFollowing);
            user.setFollowerCount(followerCount);
            user.setFollowingCount(followingCount);
            user.setFollowStatus(followStatus);
            return user;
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

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * gender, birthday, hometownId, residenceId, isFollowing and followStatus have setters
         * only; read them through toUser.
         */
        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setHometownId(int hometownId) {
            this.hometownId = hometownId;
        }

        public void setResidenceId(int residenceId) {
            this.residenceId = residenceId;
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

        public void setFollowStatus(int followStatus) {
            this.followStatus = followStatus;
        }
    }
}
