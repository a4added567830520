/*
 * Checks that UserService keeps a Define.User in the local user table through add, find, modify
 * and delete. The user is found by the number 5 while its userId is the string "5", and each
 * stored field must come back unchanged. The same object is changed and passed to modifyUser, then
 * found again to read the new data; after deleteUser, findUser returns null.
 */
package com.veltetro.djzc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30 the local user table (user.db): UserService adds, finds, modifies and deletes a row. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    @Test
    public void keepsAUserRowInUserDb() {
        UserService users = new UserService(App.getInstance());
        Define.User u = new Define.User();
        u.userId = "5";
        u.accessToken = "tok5";
        u.date = "2024-05-01";
        u.data = 42;
        users.addUser(u);

        Define.User found = users.findUser(5);
        assertEquals("5", found.userId);
        assertEquals("tok5", found.accessToken);
        assertEquals("2024-05-01", found.date);
        assertEquals(42, found.data);

        u.data = 99;
        users.modifyUser(u);
        assertEquals(99, users.findUser(5).data);

        users.deleteUser(5);
        assertNull(users.findUser(5));
    }
}
