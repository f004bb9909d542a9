/*
 * Assembles the whole accounts page into one value: counts, meta text, KPI tiles, filter chips,
 * link issues, roster rows with a pager label, per-pool login rows, and the web-link and device
 * texts. Each list argument is null-checked, then copied into an unmodifiable list, or replaced by
 * the shared empty list when it is empty. Later changes to the caller's lists therefore do not
 * reach the model. The short constructor delegates to the full one with no rows, an empty page
 * label and a null issuesOkText.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Accounts roster page. */
public final class AccountsModel {

    /**
     * Stored as given. Unlike accountCount, any value, negative included, is accepted.
     */
    public final long revision;
    /** Total accounts in the current source. */
    public final int accountCount;
    public final String meta;
    public final List<Kpi> kpis;
    public final List<FilterChip> filters;
    public final List<AccountIssue> issues;
    /** Shown in place of the issues panel when there are none. */
    public final String issuesOkText;
    public final List<AccountRow> accounts;
    /** Pager label; "" when unpaged. */
    public final String pageText;
    public final List<PoolLoginRow> pools;
    public final String webAccountText;
    public final List<String> webLines;
    public final String deviceText;
    public final String lastLinkText;

    public AccountsModel(
        final long revision,
        final int accountCount,
        final String meta,
        final List<Kpi> kpis,
        final List<FilterChip> filters,
        final List<AccountIssue> issues,
        final String issuesOkText,
        final List<AccountRow> accounts,
        final String pageText,
        final List<PoolLoginRow> pools,
        final String webAccountText,
        final List<String> webLines,
        final String deviceText,
        final String lastLinkText) {
        // Only negative counts are rejected, so zero is valid. accountCount is never compared with
        // accounts.size(), so it can exceed the number of rows on one page, for example 40
        // accounts with 10 rows shown.
        if (accountCount < 0) throw new IllegalArgumentException("accountCount must not be negative");
        this.revision = revision;
        this.accountCount = accountCount;
        this.meta = Objects.requireNonNull(meta, "meta");
        Objects.requireNonNull(kpis, "kpis");
        // The copy comes before the wrap because unmodifiableList alone would still show edits the
        // caller later makes to its own list. An empty input becomes the shared
        // Collections.emptyList(), so no new list is allocated.
        this.kpis = kpis.isEmpty() ? Collections.<Kpi>emptyList() : Collections.unmodifiableList(new ArrayList<Kpi>(kpis));
        Objects.requireNonNull(filters, "filters");
        this.filters = filters.isEmpty()
            ? Collections.<FilterChip>emptyList()
            : Collections.unmodifiableList(new ArrayList<FilterChip>(filters));
        Objects.requireNonNull(issues, "issues");
        this.issues = issues.isEmpty()
            ? Collections.<AccountIssue>emptyList()
            : Collections.unmodifiableList(new ArrayList<AccountIssue>(issues));
        // issuesOkText, webAccountText and lastLinkText are stored without null checks. The short
        // constructor always passes null for issuesOkText.
        this.issuesOkText = issuesOkText;
        Objects.requireNonNull(accounts, "accounts");
        this.accounts = accounts.isEmpty()
            ? Collections.<AccountRow>emptyList()
            : Collections.unmodifiableList(new ArrayList<AccountRow>(accounts));
        // pageText must be non-null, so "unpaged" is signalled by the empty string, which is what
        // the short constructor passes.
        this.pageText = Objects.requireNonNull(pageText, "pageText");
        Objects.requireNonNull(pools, "pools");
        this.pools = pools.isEmpty()
            ? Collections.<PoolLoginRow>emptyList()
            : Collections.unmodifiableList(new ArrayList<PoolLoginRow>(pools));
        this.webAccountText = webAccountText;
        Objects.requireNonNull(webLines, "webLines");
        this.webLines = webLines.isEmpty()
            ? Collections.<String>emptyList()
            : Collections.unmodifiableList(new ArrayList<String>(webLines));
        this.deviceText = Objects.requireNonNull(deviceText, "deviceText");
        this.lastLinkText = lastLinkText;
    }

    /** Convenience form: no account rows, nothing paged. */
    public AccountsModel(
        final long revision,
        final int accountCount,
        final String meta,
        final List<Kpi> kpis,
        final List<FilterChip> filters,
        final List<AccountIssue> issues,
        final List<PoolLoginRow> pools,
        final String webAccountText,
        final List<String> webLines,
        final String deviceText,
        final String lastLinkText) {
        // Because this form passes null for issuesOkText, a view built from it gets no fallback
        // text when issues is empty.
        this(
            revision,
            accountCount,
            meta,
            kpis,
            filters,
            issues,
            null,
            Collections.<AccountRow>emptyList(),
            "",
            pools,
            webAccountText,
            webLines,
            deviceText,
            lastLinkText);
    }
}
