// Stand-in for the MVPArms framework (com.jess.arms): the presenter type that screens are
// parameterised with; the app's screens use none of its members.
package com.jess.arms.mvp;

public interface IPresenter {
}
