/*
 * Stand-in for libsuperuser (eu.chainfire.libsuperuser), which no registry serves: only the
 * members the app calls. Commands run one by one through this machine's shell (sh -c), and
 * SU.available() answers whether that shell acts as root here.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    public static class SU {

        /**
         * True when the shell runs with user id 0.
         */
        public static boolean available() {
            List<String> id = run(new String[] {"id -u"});
            return id.size() == 1 && id.get(0).trim().equals("0");
        }

        /**
         * The standard output lines of all the commands; a command that cannot run adds none.
         */
        public static List<String> run(String[] commands) {
            List<String> lines = new ArrayList<>();
            for (String command : commands) {
                try {
                    Process process = new ProcessBuilder("sh", "-c", command)
                            .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            lines.add(line);
                        }
                    }
                    process.waitFor();
                } catch (IOException e) {
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return lines;
        }
    }
}
