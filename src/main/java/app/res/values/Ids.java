package app.res.values;

import app.res.R;

public final class Ids {

    public static final int min_meeting_view = R.id.min_meeting_view;
    public static final int hint_view = R.id.hint_view;
}
