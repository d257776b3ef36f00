package garrovia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test helper: the local backend's users, and waiting for its answers on the main looper. */
public final class Backend
{
    private Backend()
    {
    }

    /** Idles the main looper, where Parse's callbacks run, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Idles the main looper for a while, for work that has nothing to wait for. */
    public static void settle()
    {
        long end = System.currentTimeMillis() + 1500;
        waitFor("nothing", () -> System.currentTimeMillis() >= end);
    }

    /** Signs a new user up, who becomes the current user. */
    public static ParseUser signUp() throws ParseException
    {
        String name = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        ParseUser user = new ParseUser();
        user.setUsername(name);
        user.setPassword("secret");
        user.setEmail(name + "@example.com");
        user.signUp();
        return user;
    }
}
