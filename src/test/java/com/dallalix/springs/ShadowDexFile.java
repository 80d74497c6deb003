package com.dallalix.springs;

import dalvik.system.DexFile;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric there is no dex: DexFile's natives return null, so ARouter's route discovery
 * (ClassUtils.getFileNameByPackageName -> new DexFile(sourceDir).entries()) finds nothing.
 * This shadow answers DexFile.entries() with ARouter's generated classes from the JVM classpath,
 * so the real ARouter.init() loads the routes (and its own interceptor/autowired services).
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    /**
     * Slash form of the routes package, used both for directory lookups and for jar entry names.
     */
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected static String[] getClassNameList(Object cookie) throws Exception {
        // A TreeSet keeps each class once when several classpath roots hold it, and keeps the list
        // sorted.
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> dirs = ShadowDexFile.class.getClassLoader().getResources(ROUTES);
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files = new File(url.toURI()).listFiles();
                // listFiles gives null when the path is not a readable directory.
                if (files == null) continue;
                for (File f : files) {
                    if (f.getName().endsWith(".class")) add(names, ROUTES + "/" + f.getName());
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    if (n.startsWith(ROUTES + "/") && n.endsWith(".class")) add(names, n);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    private static void add(TreeSet<String> names, String path) {
        // Turns "com/alibaba/android/arouter/routes/X.class" into
        // "com.alibaba.android.arouter.routes.X".
        names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
    }
}
