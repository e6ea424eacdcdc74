/*
 * Two reflection helpers. One collects the values of a class's public static String fields. The
 * other finds the classes of one package by asking the class loader for every location of the
 * package path, then listing class files in directories and walking the entries of jar files.
 * Classes found this way are loaded without being initialized.
 */
package com.fenvetra.ee.util.reflect;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ClassUtil
{
    private ClassUtil()
    {
    }

    /**
     * @return the values of the public static String fields of the class, in declaration order,
     *         leaving out the given values (and null values)
     */
    public static String[] getStaticStringFieldValues(Class<?> clazz, String... excludedValues)
    {
        // An explicitly passed null array gives an empty set; using a set makes each exclusion
        // check constant time.
        Set<String> excluded = new HashSet<>(excludedValues == null ? new ArrayList<String>() : Arrays.asList(excludedValues));
        List<String> values = new ArrayList<>();
        // getDeclaredFields covers only this class, so constants inherited from supertypes are not
        // collected.
        for (Field field : clazz.getDeclaredFields())
        {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) || field.getType() != String.class)
            {
                continue;
            }
            try
            {
                // A static field is read with a null target. If two fields hold the same value,
                // that value is added twice.
                String value = (String) field.get(null);
                if (value != null && !excluded.contains(value))
                {
                    values.add(value);
                }
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException("Cannot read field " + field, e);
            }
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * @return the classes of the package (not of its sub packages), found through the context
     *         class loader in directories and jar files
     */
    public static Class<?>[] getClasses(String packageName) throws IOException, ClassNotFoundException
    {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null)
        {
            classLoader = ClassUtil.class.getClassLoader();
        }
        String path = packageName.replace('.', '/');
        List<Class<?>> classes = new ArrayList<>();
        // A package can be spread over several roots, such as a class directory and a jar, and
        // each root yields its own URL here.
        Enumeration<URL> resources = classLoader.getResources(path);
        while (resources.hasMoreElements())
        {
            URL resource = resources.nextElement();
            if ("file".equals(resource.getProtocol()))
            {
                // The file part of a URL is percent-encoded, so a directory name containing a
                // space arrives as %20 and must be decoded before the directory is opened.
                File dir = new File(URLDecoder.decode(resource.getFile(), StandardCharsets.UTF_8.name()));
                File[] files = dir.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read; that
                // root then adds nothing.
                if (files != null)
                {
                    for (File file : files)
                    {
                        String name = file.getName();
                        if (file.isFile() && name.endsWith(".class"))
                        {
                            // Strips the six characters of ".class", so "Foo.class" loads
                            // packageName.Foo. Passing false to forName loads the class without
                            // running its static initializers. Nested class files such as
                            // Outer$Inner.class are included as well.
                            classes.add(Class.forName(packageName + '.' + name.substring(0, name.length() - 6), false, classLoader));
                        }
                    }
                }
            }
            else
            {
                URLConnection connection = resource.openConnection();
                // Only jar URLs are scanned here; resources using any other protocol are skipped.
                if (connection instanceof JarURLConnection)
                {
                    try (JarFile jar = ((JarURLConnection) connection).getJarFile())
                    {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements())
                        {
                            String name = entries.nextElement().getName();
                            // For path com/x, "com/x/Foo.class" passes, while
                            // "com/x/sub/Bar.class" fails because a slash follows the package
                            // prefix, which keeps sub packages out.
                            if (name.startsWith(path + "/") && name.endsWith(".class")
                                    && name.indexOf('/', path.length() + 1) < 0)
                            {
                                String className = name.substring(0, name.length() - 6).replace('/', '.');
                                classes.add(Class.forName(className, false, classLoader));
                            }
                        }
                    }
                }
            }
        }
        return classes.toArray(new Class<?>[classes.size()]);
    }
}
