package com.dalvano.http.result;

/**
 * Answer of the sign-in steps. user carries the uid and status: 0 for a phone the server had not
 * seen (basic info still to fill in), 1 for a known user. type is not sent by the server; the job
 * sets it to its own type so subscribers can tell the steps apart.
 */
public class HttpResultRegister extends HttpResult {
    private RegisterUser user;
    private int type;

    public RegisterUser getUser() {
        return user;
    }

    public void setUser(RegisterUser user) {
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class RegisterUser {
        private int uid;
        private int status;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
