package app.res.values;

import app.res.R;

public final class Layouts {

    public static final int min_meeting_window = R.layout.min_meeting_window;
}
