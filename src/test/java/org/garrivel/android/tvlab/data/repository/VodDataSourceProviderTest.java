package org.garrivel.android.tvlab.data.repository;

import java.lang.reflect.Proxy;

import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class VodDataSourceProviderTest {

    private static VodDataContract source() {
        return (VodDataContract) Proxy.newProxyInstance(VodDataContract.class.getClassLoader(),
                new Class[]{VodDataContract.class}, (proxy, method, args) -> null);
    }

    @Test
    public void switchesBetweenMainAndExtraSource() {
        VodDataContract main = source();
        VodDataContract extra = source();
        VodDataSourceProvider provider = new VodDataSourceProvider(main, extra);

        assertEquals(0, provider.getDataContextOrdinal());
        assertSame(main, provider.getDataSource());
        assertFalse(provider.switchDataContext(0));
        assertTrue(provider.switchDataContext(1));
        assertEquals(1, provider.getDataContextOrdinal());
        assertSame(extra, provider.getDataSource());
        assertFalse(provider.switchDataContext(1));
        assertTrue(provider.switchDataContext(0));
        assertSame(main, provider.getDataSource());
    }
}
