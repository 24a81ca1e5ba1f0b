// Unpacks the packed script of a chapter page (its arguments p,a,c,k,e,d): every base-a code in p
// is put back as the word k[code].
function getMyVariable(p, a, c, k, e, d) {
    e = function (c) {
        return (c < a ? '' : e(parseInt(c / a))) + ((c = c % a) > 35 ? String.fromCharCode(c + 29) : c.toString(36));
    };
    while (c--) {
        if (k[c]) {
            p = p.replace(new RegExp('\\b' + e(c) + '\\b', 'g'), k[c]);
        }
    }
    return p;
}

// The chapter's image links, in order, as a JSON array: key lists the image names, id is the
// reader's data-id.
function start(key, id) {
    var names = key.split(',');
    var urls = [];
    for (var i = 0; i < names.length; i++) {
        urls.push('https://kumanwu.example/images/' + id + '/' + names[i]);
    }
    return JSON.stringify(urls);
}
