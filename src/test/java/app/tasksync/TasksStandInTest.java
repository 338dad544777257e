package app.tasksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.mg.smplan.MainActivity;
import com.mg.smplan.PrefsHelper;
import com.mg.smplan.data_models.MyApiTask;
import com.mg.smplan.data_models.MyApiTasks;
import com.mg.smplan.data_models.MyTaskList;
import com.mg.smplan.data_models.MyTaskLists;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import sync.ProductParamsBuilder;
import tasksapi.LocalTasksServer;

/** The Tasks request layer (ApiRequest, session, auth stand-in) against the local server. */
@RunWith(RobolectricTestRunner.class)
public class TasksStandInTest {
    private LocalTasksServer server;
    private ProductParamsBuilder client;

    @Before
    public void setUp() throws Exception {
        server = LocalTasksServer.start(0);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        p.edit().putString(ProductParamsBuilder.KEY_BASE_URL, server.baseUrl())
                .putBoolean(GoogleSignIn.KEY_SIGNED_IN, true).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
        client = new ProductParamsBuilder(new PrefsHelper(a, GoogleSignIn.getLastSignedInAccount(a).getAccount()));
    }

    @After
    public void tearDown() {
        GoogleAuthUtil.requireUserAction = false;
        server.stop();
    }

    @Test
    public void requestsOfTheSync() throws Exception {
        ApiRequest r = new ApiRequest(client, "GET", "/users/@me/lists/" + ProductParamsBuilder.encodePath(client, "@default"), MyTaskList.class);
        MyTaskList def = (MyTaskList) r.execute();
        assertEquals(server.getDefaultListId(), def.id);
        assertEquals("My Tasks", def.title);

        r = new ApiRequest(client, "GET", "/users/@me/lists", MyTaskLists.class);
        r.appendQueryParam(1, "maxResults");
        String tag1 = ((MyTaskLists) r.execute()).etag;

        MyTaskList nl = new MyTaskList();
        nl.title = "Work";
        r = new ApiRequest(client, "POST", "/users/@me/lists", MyTaskList.class);
        r.setBody(nl);
        MyTaskList work = (MyTaskList) r.execute();
        assertNotNull(work.id);
        r = new ApiRequest(client, "GET", "/users/@me/lists", MyTaskLists.class);
        r.appendQueryParam(1, "maxResults");
        assertNotEquals(tag1, ((MyTaskLists) r.execute()).etag);

        work.title = "Work 2";
        r = new ApiRequest(client, "PATCH", "/users/@me/lists/" + ProductParamsBuilder.encodePath(client, work.id), MyTaskList.class);
        r.setBody(work);
        assertEquals("Work 2", ((MyTaskList) r.execute()).title);

        MyApiTask t = new MyApiTask();
        t.title = "Buy milk";
        t.notes = "two";
        t.status = "completed";
        t.completed = TaskSyncTask.formatTimestamp(System.currentTimeMillis());
        t.due = TaskSyncTask.formatTimestamp(System.currentTimeMillis());
        r = new ApiRequest(client, "POST", "/lists/" + ProductParamsBuilder.encodePath(client, def.id) + "/tasks", MyApiTask.class);
        r.setBody(t);
        MyApiTask made = (MyApiTask) r.execute();
        assertNotNull(made.id);
        assertTrue(TaskSyncTask.parseTimestamp(made.updated) > 0);

        MyApiTask patch = new MyApiTask();
        patch.status = "needsAction";
        r = new ApiRequest(client, "PATCH", "/lists/" + ProductParamsBuilder.encodePath(client, def.id) + "/tasks/" + made.id, MyApiTask.class);
        r.setBody(patch);
        MyApiTask patched = (MyApiTask) r.execute();
        assertEquals("needsAction", patched.status);
        assertEquals("Buy milk", patched.title);
        assertEquals(null, patched.completed);

        r = new ApiRequest(client, "PATCH", "/lists/" + def.id + "/tasks/nope", MyApiTask.class);
        r.setBody(patch);
        try {
            r.execute();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Task not found"));
        }

        new ApiRequest(client, "DELETE", "/lists/" + def.id + "/tasks/" + made.id, null).execute();
        r = new ApiRequest(client, "GET", "/lists/" + def.id + "/tasks", MyApiTasks.class);
        r.appendQueryParam(made.updated, "updatedMin");
        r.appendQueryParam(Boolean.TRUE, "showCompleted");
        r.appendQueryParam(Boolean.TRUE, "showDeleted");
        r.appendQueryParam(Boolean.TRUE, "showHidden");
        r.appendQueryParam(500, "maxResults");
        MyApiTasks all = (MyApiTasks) r.execute();
        assertEquals(1, all.items.size());
        assertTrue(all.items.get(0).deleted);
        System.out.println("requests: " + server.requestLog);
    }

    @Test(expected = UserRecoverableAuthException.class)
    public void consentNeeded() throws Exception {
        GoogleAuthUtil.requireUserAction = true;
        new ApiRequest(client, "GET", "/users/@me/lists", MyTaskLists.class).execute();
    }
}
