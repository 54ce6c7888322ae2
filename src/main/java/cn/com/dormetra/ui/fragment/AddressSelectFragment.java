package cn.com.dormetra.ui.fragment;

/**
 * The enterprise address book picker as PickMembersActivity shows it, made without arguments: the
 * whole book from its root, picks reported to the host screen.
 */
public class AddressSelectFragment extends EnterpriseAddressFragmentForSelect {
}
