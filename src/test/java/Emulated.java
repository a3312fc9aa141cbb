import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each public static void method of a test class in a freshly started Pool MIDlet, started
 * the way MicroEmulator's Headless host starts it. The test class is loaded again by the MIDlet's
 * own class loader, so it sees the same GameCanvas as the running game. A method with an int
 * parameter runs twice, with 0 and then 1, the MIDlet restarted in between with its record stores
 * kept. Record stores live under user.home and are cleared before each method.
 */
public class Emulated extends Runner {
   final Class test;
   final List methods = new ArrayList();

   public Emulated(Class test) {
      this.test = test;
      Method[] all = test.getDeclaredMethods();
      for (int i = 0; i < all.length; i++) {
         // Only public static methods run; package-private helpers such as MatchTest.onTheEight
         // and RulesTest.table are left out.
         if (Modifier.isPublic(all[i].getModifiers()) && Modifier.isStatic(all[i].getModifiers())) {
            methods.add(all[i]);
         }
      }
   }

   public Description getDescription() {
      Description suite = Description.createSuiteDescription(test);
      for (int i = 0; i < methods.size(); i++) {
         suite.addChild(describe((Method) methods.get(i)));
      }
      return suite;
   }

   Description describe(Method m) {
      return Description.createTestDescription(test, m.getName());
   }

   public void run(RunNotifier notifier) {
      for (int i = 0; i < methods.size(); i++) {
         Method m = (Method) methods.get(i);
         Description d = describe(m);
         notifier.fireTestStarted(d);
         try {
            // Cleared once per method, before its first run, so the second run of an int method
            // reads what the first run stored.
            deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
            int runs = m.getParameterTypes().length == 1 ? 2 : 1;
            for (int run = 0; run < runs; run++) {
               Headless.main(new String[]{"--rms", "file", "Pool"});
               Object midlet = MIDletBridge.getCurrentMIDlet();
               try {
                  // The test class must be loaded through the MIDlet's loader. A copy from JUnit's
                  // loader would see its own GameCanvas statics, not the running game's.
                  Method inner = midlet.getClass().getClassLoader().loadClass(test.getName()).getMethod(m.getName(), m.getParameterTypes());
                  // One run passes no argument. Two runs pass 0, then 1.
                  inner.invoke(null, runs == 1 ? new Object[0] : new Object[]{new Integer(run)});
               } finally {
                  // Stops the MIDlet even when the test fails, so the next Headless start does not
                  // meet an old frame loop.
                  stop(midlet);
               }
            }
         } catch (InvocationTargetException e) {
            notifier.fireTestFailure(new Failure(d, e.getCause()));
         } catch (Throwable e) {
            notifier.fireTestFailure(new Failure(d, e));
         }
         notifier.fireTestFinished(d);
      }
   }

   /** Ends the MIDlet's frame loop (the MIDlet then destroys itself) and waits for it. */
   static void stop(Object midlet) throws Exception {
      Field running = midlet.getClass().getDeclaredField("running");
      running.setAccessible(true);
      // running is static, so the instance argument is null.
      running.setBoolean(null, false);
      // Waits at most 100 × 20 ms = 2 s for the bridge to drop the MIDlet, then returns without
      // failing.
      for (int wait = 0; wait < 100 && MIDletBridge.getCurrentMIDlet() == midlet; wait++) {
         Thread.sleep(20);
      }
   }

   static void deleteTree(File f) {
      File[] children = f.listFiles();
      // listFiles is null for a plain or missing file. Children go first because a directory must
      // be empty to be deleted.
      for (int i = 0; children != null && i < children.length; i++) {
         deleteTree(children[i]);
      }
      f.delete();
   }
}
