package com.mivorio.dev86290.app251874;

/** Stand-in for an ad SDK that is not rebuilt: it shows nothing and says so in the log (see StandInAdNetwork). */
public final class NinthAdNetwork extends StandInAdNetwork {
}
