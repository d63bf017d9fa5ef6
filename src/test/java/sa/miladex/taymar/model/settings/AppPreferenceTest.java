/*
 * Checks AppPreference's stored user and its mapping from a main-list tab title to a unit type id,
 * using the app's own title array.
 */
package sa.miladex.taymar.model.settings;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sa.miladex.taymar.R;
import sa.miladex.taymar.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

    @Test
    public void aSavedUserExistsUntilAnEmptyUserReplacesIt() {
        AppPreference preference = AppPreference.getInstance();
        // Relies on no user being saved when the test starts.
        assertFalse(preference.userDataExists());

        User user = new User();
        user.setAccessToken("token");
        user.setUserName("name");
        preference.saveUser(user);
        assertTrue(preference.userDataExists());
        assertEquals(user, preference.getSavedUser());

        // After a User with no fields set is saved, userDataExists reports false.
        preference.saveUser(new User());
        assertFalse(preference.userDataExists());
    }

    @Test
    public void eachMainListTabTitleGivesItsUnitTypeId() {
        Context context = RuntimeEnvironment.getApplication();
        String[] titles = context.getResources().getStringArray(R.array.main_list_tabs_titles);
        // Titles map by position: the first gives 1, the second 2, and so on, while a title not in
        // the array gives -1.
        for (int position = 0; position < titles.length; position++)
            assertEquals(position + 1, AppPreference.getInstance().getOfferId(context, titles[position]));
        assertEquals(-1, AppPreference.getInstance().getOfferId(context, "?"));
    }
}
