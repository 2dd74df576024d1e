package com.dalvano.jobs;

import android.util.Log;

import com.dalvano.OliveApplication;
import com.dalvano.http.HttpServiceTemplate;
import com.dalvano.http.result.HttpResultChatRooms;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CoversationJob extends HttpNetworkJob{

    private static final String TAG = "CoversationJob";

    @Inject
    HttpServiceTemplate httpService;

    public final static int TYPE_GET_ROOM_LIST = 3001;
    /**
     * Left at its default 0 by requestRoomList, so ts goes out as 0.
     */
    long timeStamp;
    /**
     * Shadows the superclass uid; the base constructor fills that one from UserPref.
     */
    int uid;

    /**
     * Private, so jobs are only created through requestRoomList.
     */
    private CoversationJob() {}

    /**
     * Queues a room-list request; the result arrives on EventBus as HttpResultChatRooms.
     */
    public static void requestRoomList(int uid) {
        CoversationJob job = new CoversationJob();
        job.type = TYPE_GET_ROOM_LIST;
        job.uid = uid;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }

    @Override
    public void onRun() throws Throwable {
        // httpService is null until this runs, so injection must come before the switch.
        OliveApplication.getInstance().inject(this);
        switch (type) {
            case TYPE_GET_ROOM_LIST:
                httpGetRoomList();
                break;
        }
    }

    /**
     * On failure the error is only logged and no event is posted, so subscribers hear nothing.
     */
    private void httpGetRoomList() {
        try {
            HttpResultChatRooms chatRooms = httpService.opsForConversation().getChatRooms(uid, timeStamp);
            EventBus.getDefault().post(chatRooms);
        } catch (RetrofitError error) {
            // network errors carry no response
            Response response = error.getResponse();
            if (response != null) {
                Log.d(TAG, response.toString() + ", " + response.getStatus(), error);
            } else {
                Log.d(TAG, String.valueOf(error.getMessage()), error);
            }
        }
    }

}
