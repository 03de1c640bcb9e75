/*
 * Converts each JDD exception type through JmxJddExceptionFactory into its JMX counterpart. The
 * checks confirm that the message and the typed error code carried by the source exception survive
 * the conversion. A logger is passed to each source constructor, and the generic
 * createJmxJddException accepts any of the source exceptions.
 */
package com.alvozo.jdd.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.alvozo.jdd.exceptions.EJddConfigurationError;
import com.alvozo.jdd.exceptions.EJddHardwareError;
import com.alvozo.jdd.exceptions.EJddIoError;
import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddHardwareErrorException;
import com.alvozo.jdd.exceptions.JddIllegalException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.exceptions.JddNotClaimedException;
import com.alvozo.jdd.jmx.exceptions.JmxJddConfigurationException;
import com.alvozo.jdd.jmx.exceptions.JmxJddException;
import com.alvozo.jdd.jmx.exceptions.JmxJddExceptionFactory;
import com.alvozo.jdd.jmx.exceptions.JmxJddHardwareErrorException;
import com.alvozo.jdd.jmx.exceptions.JmxJddIllegalException;
import com.alvozo.jdd.jmx.exceptions.JmxJddIoException;

class JmxJddExceptionFactoryTest {

	/**
	 * Shared by all source exceptions; the test does not check what they log.
	 */
	private static final Logger LOG = Logger.getLogger("test");

	@Test
	void eachJddExceptionBecomesItsJmxTwin() {
		JddIoException io = new JddIoException(EJddIoError.GENERAL_IO_ERROR, "io", LOG);
		JmxJddIoException jmxIo = JmxJddExceptionFactory.createJmxJddIoException(io);
		assertEquals("io", jmxIo.getMessage());
		// The device error that JddIoException derives itself must be copied as well, not only the
		// IO error passed in.
		assertEquals(io.getDeviceError(), jmxIo.getDeviceError());
		assertEquals(EJddIoError.GENERAL_IO_ERROR, jmxIo.getIoError());

		JddHardwareErrorException hw = new JddHardwareErrorException("hw", EJddHardwareError.GENERAL_HARDWARE_ERROR, LOG);
		JmxJddHardwareErrorException jmxHw = JmxJddExceptionFactory.createJmxJddHardwareErrorException(hw);
		assertEquals(EJddHardwareError.GENERAL_HARDWARE_ERROR, jmxHw.getHardwareError());

		// No error code is given here, so the configuration error defaults to
		// GENERAL_CONFIGURATION_ERROR and the JMX twin must carry that default.
		JddConfigurationException conf = new JddConfigurationException("conf", LOG);
		JmxJddConfigurationException jmxConf = JmxJddExceptionFactory.createJmxJddConfigurationException(conf);
		assertEquals(EJddConfigurationError.GENERAL_CONFIGURATION_ERROR, jmxConf.getConfigurationError());

		JddIllegalException illegal = new JddIllegalException("illegal", LOG);
		JmxJddIllegalException jmxIllegal = JmxJddExceptionFactory.createJmxJddIllegalException(illegal);
		// The illegal error comes from the source's own default and must match on both sides.
		assertEquals(illegal.getIllegalError(), jmxIllegal.getIllegalError());

		JddNotClaimedException notClaimed = new JddNotClaimedException("claim", LOG);
		assertEquals(notClaimed.getDeviceError(),
				JmxJddExceptionFactory.createJmxJddNotClaimedException(notClaimed).getDeviceError());
		// The generic factory method takes the IO exception as a plain JDD exception and keeps its
		// message.
		JmxJddException general = JmxJddExceptionFactory.createJmxJddException(io);
		assertEquals("io", general.getMessage());
	}
}
