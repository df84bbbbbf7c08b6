/*
 * Holds one object and, depending on which interface is called, treats it as a different owner. It
 * can be an L1 session whose player is told Q(), or an animated-image factory that decodes encoded
 * bytes. It can be a Class for Gson to construct, or a Sentry scope cache whose breadcrumb queue
 * file is opened. It can also be a Q2 state to report to a listener, or a bottom-tabs presenter
 * whose tab styles are pushed to a view. Each method casts a_5 on its own, so an instance works
 * only through the interface matching what it was built with.
 */
package androidx.media3.session;

import android.graphics.Bitmap;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.animated.gif.GifImage;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.reactnativenavigation.views.bottomtabs.BottomTabs;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.cache.g$a;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public final class H implements androidx.media3.common.util.r.a, L1.g, com.facebook.imagepipeline.decoder.b,
        ObjectConstructor, com.reactnativenavigation.utils.h, io.sentry.util.j.a {
    public final Object a_5;

    public H(Object obj) {
        this.a_5 = obj;
    }

    @Override
    public final void b(j1.d caller) {
        U2 player = ((L1) this.a_5).g.s_2;
        player.Q();
    }

    @Override
    public final com.facebook.imagepipeline.image.d c(com.facebook.imagepipeline.image.j encodedImage, int length,
            com.facebook.imagepipeline.image.o qualityInfo, com.facebook.imagepipeline.common.c decodeOptions) {
        AnimatedFactoryV2Impl animatedFactory = (AnimatedFactoryV2Impl) this.a_5;
        // Builds the factory's image factory on first decode and caches it in animatedFactory.e,
        // so later calls reuse the same one.
        if (animatedFactory.e == null) {
            com.facebook.fresco.animation.factory.e provider = new com.facebook.fresco.animation.factory.e(animatedFactory);
            animatedFactory.e = new com.facebook.imagepipeline.animated.factory.d(provider, animatedFactory.a, animatedFactory.k);
        }
        com.facebook.imagepipeline.animated.factory.d imageFactory = animatedFactory.e;
        Bitmap.Config config = decodeOptions.b;
        imageFactory.getClass();
        com.facebook.imagepipeline.animated.factory.c decoder = com.facebook.imagepipeline.animated.factory.d.b;
        // The decoder is a static field of d; when it is null the method throws instead of
        // decoding.
        if (decoder == null) {
            throw new UnsupportedOperationException("To encode animated webp please add the dependency to the animated-webp module");
        }
        // Takes a reference on the encoded bytes; the finally block closes it whether decoding
        // returns or throws.
        com.facebook.common.references.a reference = com.facebook.common.references.a.o(encodedImage.a_5);
        reference.getClass();
        try {
            PooledByteBuffer pooledByteBuffer = (PooledByteBuffer) reference.z();
            // Decodes from the buffer's c() value when it is non-null, otherwise from l() together
            // with size().
            GifImage image = pooledByteBuffer.c() != null
                    ? decoder.c(pooledByteBuffer.c(), decodeOptions)
                    : decoder.d(pooledByteBuffer.l(), pooledByteBuffer.size(), decodeOptions);
            return com.facebook.imagepipeline.animated.factory.d.a(encodedImage.k, decodeOptions, image);
        } finally {
            reference.close();
        }
    }

    @Override
    public Object construct() {
        return ConstructorConstructor.e((Class) this.a_5);
    }

    @Override
    public final Object evaluate() {
        io.sentry.cache.g scopeCache = (io.sentry.cache.g) this.a_5;
        SentryOptions sentryOptions = scopeCache.a;
        File cacheDir = io.sentry.cache.b.b(sentryOptions, ".scope-cache");
        // Without a cache directory no file is opened, and an in-memory a queue is returned in
        // place of the file-backed one.
        if (cacheDir == null) {
            sentryOptions.getLogger().c(SentryLevel.INFO, "Cache dir is not set, cannot store in scope cache");
            return new io.sentry.cache.tape.a<>();
        }
        File file = new File(cacheDir, "breadcrumbs.json");
        io.sentry.cache.tape.d queueFile = null;
        try {
            int maxBreadcrumbs = sentryOptions.getMaxBreadcrumbs();
            RandomAccessFile randomAccessFile = io.sentry.cache.tape.d.b(file);
            // If the queue constructor fails, the file handle is closed before rethrowing so the
            // open RandomAccessFile is not left behind.
            try {
                queueFile = new io.sentry.cache.tape.d(file, randomAccessFile, maxBreadcrumbs);
            } catch (Throwable th) {
                randomAccessFile.close();
                throw th;
            }
        } catch (IOException ignored) {
            // Retry once with a fresh file
            try {
                // Deleting the file lets the second attempt start from a new file. A second
                // IOException is logged at ERROR and also falls back to the a queue.
                file.delete();
                int maxBreadcrumbs = sentryOptions.getMaxBreadcrumbs();
                RandomAccessFile randomAccessFile = io.sentry.cache.tape.d.b(file);
                try {
                    queueFile = new io.sentry.cache.tape.d(file, randomAccessFile, maxBreadcrumbs);
                } catch (Throwable th) {
                    randomAccessFile.close();
                    throw th;
                }
            } catch (IOException e) {
                sentryOptions.getLogger().a(SentryLevel.ERROR, "Failed to create breadcrumbs queue", e);
                return new io.sentry.cache.tape.a<>();
            }
        }
        // Wraps the opened queue with a converter bound to this scope cache so entries are read
        // and written through it.
        g$a converter = new g$a(scopeCache);
        return new io.sentry.cache.tape.b<>(queueFile, converter);
    }

    @Override
    public final void invoke(Object obj) {
        ((androidx.media3.common.F.c) obj).i0(((Q2) this.a_5).o);
    }

    @Override
    public final void a(Object obj) {
        // Unlike G.a, this pass applies only h, i, m, n, the d.c-gated b and the badge k. It
        // touches no color, font size or typeface list and never calls tabs.a().
        AHBottomNavigation navigation = (BottomTabs) obj;
        com.reactnativenavigation.viewcontrollers.bottomtabs.d presenter =
                (com.reactnativenavigation.viewcontrollers.bottomtabs.d) this.a_5;
        List list = presenter.g;
        for (int index = 0; index < list.size(); index++) {
            com.reactnativenavigation.options.d options =
                    ((com.reactnativenavigation.viewcontrollers.viewcontroller.m) list.get(index)).J(presenter.d).d_3;
            if (options.i.a()) {
                navigation.h(index, options.i.c(null));
            }
            if (options.h.a()) {
                navigation.i(index, options.h.c(null));
            }
            navigation.m(index, options.c.c(null));
            navigation.n(index, options.b.c(null));
            if (com.reactnativenavigation.viewcontrollers.bottomtabs.d.c(options)) {
                presenter.b(index, options.n);
            }
            if (options.k.d()) {
                presenter.a(index, options);
            }
        }
    }
}
