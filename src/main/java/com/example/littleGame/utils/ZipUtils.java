package com.example.littleGame.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// zip解压工具
public class ZipUtils {

    // 解压zip文件到目录outPathString
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        // The file stream is closed by unZipByStream.
        unZipByStream(new FileInputStream(zipFileString), outPathString);
    }

    // 解压zip流到目录outPathString (会关闭流)
    public static void unZipByStream(InputStream inputStream, String outPathString) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(inputStream)) {
            // Canonical form plus a separator is the prefix every entry must keep.
            String outPath = new File(outPathString).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(outPathString, entry.getName());
                // 条目只能解到目标目录里
                if (!(file.getCanonicalPath() + File.separator).startsWith(outPath)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                // Entries can arrive without their directory entries, so parents are created here.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file at the same path is overwritten.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive.
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
