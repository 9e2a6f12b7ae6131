package com.callevex.video.home.me;

/** The me page's second style (AppConfig.personPageStyle 1): the same page as PersonFragment. */
public class PersonFragment2 extends PersonFragment {
}
