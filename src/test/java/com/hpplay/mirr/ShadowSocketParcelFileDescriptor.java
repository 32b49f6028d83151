/*
 * Robolectric shadow for ParcelFileDescriptor.fromSocket that wraps the socket's own
 * FileDescriptor, found by reflection. The shadow keeps the socket and fd, so getFileDescriptor
 * returns that fd and close closes the socket. Descriptors made any other way fall back to the
 * stock shadow. MirrorRecordManagerTest registers it through @Config.
 */
package com.hpplay.mirr;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;

/**
 * ParcelFileDescriptor.fromSocket as on a device: a descriptor over the socket's own file
 * descriptor (Robolectric gives null). Needs --add-opens java.base/java.net (surefire argLine).
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowSocketParcelFileDescriptor extends ShadowParcelFileDescriptor {
    private Socket socket;
    private FileDescriptor fd;

    @Implementation
    protected static ParcelFileDescriptor fromSocket(Socket socket) {
        try {
            // Follows socket.impl, then its delegate, then fd in the JDK's internal layout. A
            // field missing at any step becomes an IllegalStateException.
            Object impl = field(socket, "impl");
            FileDescriptor fd = (FileDescriptor) field(field(impl, "delegate"), "fd");
            ParcelFileDescriptor pfd = new ParcelFileDescriptor(fd);
            ShadowSocketParcelFileDescriptor shadow = Shadow.extract(pfd);
            shadow.socket = socket;
            shadow.fd = fd;
            return pfd;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only the fields a class declares itself, so the search climbs the
        // superclasses and takes the first match.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Override
    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return socket != null ? fd : super.getFileDescriptor();
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        // Closing the socket, not just the descriptor, ends the connection the way closing a
        // device descriptor would.
        if (socket != null) {
            socket.close();
        } else {
            super.close();
        }
    }
}
