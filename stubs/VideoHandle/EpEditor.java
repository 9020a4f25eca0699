// Stand-in for the EpMedia (VideoHandle) FFmpeg video editor (not served by any registry): plain, it cannot re-encode and copies the input to the output.
package VideoHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Without FFmpeg no re-encoding happens: exec copies the input file byte for byte to the output,
 * so the caller's follow-up steps run, and reports success. A missing input or a failed copy is
 * reported as an error. Runs on the calling thread.
 */
public class EpEditor {

    public static void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
        File input = new File(video.getVideoPath());
        if (!input.isFile()) {
            listener.onError();
            return;
        }
        try (InputStream in = new FileInputStream(input);
             OutputStream out = new FileOutputStream(output.mOutPath)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            listener.onError();
            return;
        }
        listener.onProgress(1f);
        listener.onSuccess();
    }

    public static class OutputOption {
        private final String mOutPath;

        public OutputOption(String outPath) {
            mOutPath = outPath;
        }
    }
}
