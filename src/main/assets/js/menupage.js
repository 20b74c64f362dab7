// Side menu: an item with a submenu opens it; one without acts on its data-type and data-url.
onClick('.menu-card-header', function (header) {
    var sections = header.nextElementSibling;
    if (sections && sections.children.length > 0) {
        toggleSections(header);
    } else {
        menuPageJSInterface.openMenuItem(header.dataset.type, header.dataset.url);
    }
});

onClick('.theme-selection', function (item) {
    menuPageJSInterface.setTheme(item.dataset.link);
});

function openShareLink(link) {
    menuPageJSInterface.openShareLink(link);
}
