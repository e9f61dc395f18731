package com.torletro.youcammakeup.clflurry;

/*package*/ class EventMarker {
}
