package com.dalvano.http.result;

import com.dalvano.model.User;

import java.util.LinkedList;
import java.util.List;

/**
 * One page of the users the current user follows.
 */
public class HttpFollowingPage extends HttpPage {
    private List<User> result = new LinkedList<User>();

    public List<User> getResult() {
        return result;
    }

    public void setResult(List<User> result) {
        this.result = result;
    }
}
