package module.com.libcommon.base

/**
 * The base of screens that host library fragments; the same contract as BaseActivity.
 */
abstract class BaseFragmentActivity : BaseActivity()
