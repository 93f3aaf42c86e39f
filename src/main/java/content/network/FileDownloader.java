package content.network;

import content.Loader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * This class is used to download the launcher files into the working directory.
 *
 */
public class FileDownloader {

    /**
     * The loader that logs every download.
     */
    private final Loader loader;

    /**
     * Creates a new FileDownloader object.
     *
     * @param loader the loader to log to
     */
    public FileDownloader(Loader loader) {
        this.loader = loader;
    }

    /**
     * Download a file and save it as a jar in the working directory.
     *
     * @param url where the file is
     * @param path the folder in the working directory, ending with a slash
     * @param name the name of the file without ".jar"
     */
    public void download(String url, String path, String name) {
        loader.log("Downloading " + path + name + ".jar");
        // For example, path "launcher/lib/" and name "RisingWorldLibrary" give
        // ROOTDIR/launcher/lib/RisingWorldLibrary.jar. The path therefore must end with a slash.
        File file = new File(Loader.ROOTDIR + "/" + path + name + ".jar");

        try (InputStream in = new URL(url).openStream()) {
            // Creates any missing folders first, because the copy fails when the parent folder is
            // absent.
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            loader.log("Unable to download " + name + ": " + e);
        }
    }
}
